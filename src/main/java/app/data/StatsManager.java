/*
 * Builds aggregate SQL over bookings, goods sales, payments and customers, runs each query on the
 * inherited database handle, and turns the cursor rows into chart data. Public methods choose an
 * SQLite strftime bucket format and pass it to a private query builder. Period series go through
 * parseItems, which turns each bucket string into a millisecond timestamp; weekday and hour series
 * go through queryItems, which reads the bucket as a plain number. Both group points into lists
 * keyed by stylist or goods id. Daily series go through querySalesPoints, which inserts empty days
 * and attaches week, month and year totals. Customer rankings are read straight into GenderSales
 * rows.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.activity.stats.CustomerAnalysisActivity.AnalysisType;
import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.db.entity.GenderSales;
import au.com.alrirex.db.entity.NamedPoint;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.DateFormatter;

import app.support.AppInitializer;
import app.support.DebugLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

/**
 * Every method is static and reads through the database field from DatabaseHolder. Queries for
 * queryItems and parseItems must return columns in the order bucket, value, name, id, because
 * those methods read by position.
 */
public class StatsManager extends DatabaseHolder {

    /**
     * Monthly goods sales. Each bucket is a year-month string, which parseItems reads with the
     * yyyy-MM pattern.
     */
    public static Map<Integer, List<NamedPoint>> goodsByMonth(Integer goodsID) {
        return goodsSalesQueryByPeriod("%Y-%m", goodsID);
    }

    public static Map<Integer, List<NamedPoint>> goodsByWeek(Integer goodsID) {
        // Weekly goods sales. The SQLite %W week number is read back by parseItems with the Java
        // yyyy-w pattern.
        return goodsSalesQueryByPeriod("%Y-%W", goodsID);
    }

    public static Map<Integer, List<NamedPoint>> goodsByYear(Integer goodsID) {
        return goodsSalesQueryByPeriod("%Y", goodsID);
    }

    /**
     * sum(fee) + total(tip) is used because SQLite total() yields 0.0 for a group whose tips are
     * all NULL, so missing tips do not turn the fee sum into NULL. A group whose fees are all NULL
     * still gives NULL.
     */
    private static Map<Integer, List<NamedPoint>> feesByPeriod(String period, Integer stylistId) {
        String stylistQry = "";
        // The left outer join keeps bookings whose stylist_id has no stylist row. Such rows still
        // get a point, with a null name.
        stylistQry = " select strftime('" + period + "', start_datetime) as DATE_RANGE, "
                + " sum(fee) + total(tip) as SUM_FEE, stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) ";
        // A null stylistId drops the stylist filter and returns one list per stylist. Ordering by
        // stylist and then DATE_RANGE keeps each list in time order, because parseItems appends
        // points in cursor order.
        if (stylistId != null) {
            stylistQry += " where customer_id is not null " + " and stylist_id = " + stylistId
                    + " group by DATE_RANGE, stylist_id" + " order by stylist_id, DATE_RANGE";
        } else {
            stylistQry += " where customer_id is not null "
                    + " group by DATE_RANGE, stylist_id" + " order by stylist_id, DATE_RANGE";
        }

        DebugLog.logDebug("StatsMgr", stylistQry);

        // The same period string goes to parseItems so it can choose the Java pattern that matches
        // the bucket text.
        return parseItems(stylistQry, period);
    }

    public static Map<Integer, List<NamedPoint>> stylistFeesByDay(Integer stylistId) {
        return feesByPeriod("%Y-%m-%d", stylistId);
    }

    public static Map<Integer, List<NamedPoint>> stylistFeesByMonth(Integer stylistId) {
        return feesByPeriod("%Y-%m", stylistId);
    }

    public static Map<Integer, List<NamedPoint>> stylistFeesByWeek(Integer stylistId) {
        return feesByPeriod("%Y-%W", stylistId);
    }

    public static Map<Integer, List<NamedPoint>> stylistFeesByYear(Integer stylistId) {
        return feesByPeriod("%Y", stylistId);
    }

    /**
     * Used for weekday and hour buckets. For these, column 0 is a number string that
     * Long.parseLong reads directly: "%w" gives 0 to 6 with Sunday as 0, and "%H" gives 00 to 23,
     * so "07" becomes 7.
     */
    private static Map<Integer, List<NamedPoint>> queryItems(String query) {
        Cursor c = database.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty map is returned.
        c.moveToFirst();

        Map<Integer, List<NamedPoint>> categoryMap = new HashMap<Integer, List<NamedPoint>>();
        while (!c.isAfterLast()) {
            NamedPoint item = new NamedPoint();
            item.setX(Long.parseLong(c.getString(0)));    // string to long number
            item.setY(c.getLong(1));
            item.setName(c.getString(2));
            item.setId(c.getInt(3));
            if (Integer.valueOf(-11).equals(item.getId())) {    // unnamed entry with id -11 is shown as kennel
                if (item.getName() == null) {
                    item.setName(AppInitializer.getString(R.string.kennel));
                }
            }
            // Points are grouped by id, so a chart gets one series per stylist or goods item. Each
            // list keeps the cursor's row order.
            if (categoryMap.containsKey(item.getId())) {
                categoryMap.get(item.getId()).add(item);
            } else {
                List<NamedPoint> itemList = new ArrayList<NamedPoint>();
                itemList.add(item);
                categoryMap.put(item.getId(), itemList);
            }
            c.moveToNext();
        }
        c.close();

        return categoryMap;
    }

    /**
     * Turns each bucket string into a Date and stores its getTime() as x, so points from different
     * periods share one time axis. Locale.US is fixed so the digits parse the same whatever the
     * device locale is.
     */
    private static Map<Integer, List<NamedPoint>> parseItems(String query, String period) {
        DateFormatter displayFormat = null;
        switch (period) {
        case "%Y-%m-%d":
        // The default label shares the daily branch, so an unrecognised period string is parsed as
        // yyyy-MM-dd.
        default:
            displayFormat = new DateFormatter("yyyy-MM-dd", Locale.US);
            break;
        case "%Y-%m":
            displayFormat = new DateFormatter("yyyy-MM", Locale.US);
            break;
        case "%Y-%W":
            displayFormat = new DateFormatter("yyyy-w", Locale.US);
            break;
        case "%Y":
            displayFormat = new DateFormatter("yyyy", Locale.US);
        }

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();

        Map<Integer, List<NamedPoint>> categoryMap = new HashMap<Integer, List<NamedPoint>>();
        while (!c.isAfterLast()) {
            NamedPoint item = new NamedPoint();
            // The try covers one row at a time. If a bucket fails to parse, that row is logged and
            // left out, and the loop goes on with the next row.
            try {
                item.setX(displayFormat.parse(c.getString(0)).getTime());
                item.setY(c.getLong(1));
                item.setName(c.getString(2));
                item.setId(c.getInt(3));
                if (Integer.valueOf(-11).equals(item.getId())) {    // unnamed entry with id -11 is shown as kennel
                    if (item.getName() == null) {
                        item.setName(AppInitializer.getString(R.string.kennel));
                    }
                }
                if (categoryMap.containsKey(item.getId())) {
                    categoryMap.get(item.getId()).add(item);
                } else {
                    List<NamedPoint> itemList = new ArrayList<NamedPoint>();
                    itemList.add(item);
                    categoryMap.put(item.getId(), itemList);
                }
            } catch (ParseException e) {
                DebugLog.logException(e);
                // The crash report adds the default language, country and variant next to the
                // parse message.
                DebugLog.logToCrashlytics("StatsMgr", e.getMessage() + " lang:" + Locale.getDefault().getLanguage()
                        + " country:" + Locale.getDefault().getCountry() + " variant:"
                        + Locale.getDefault().getVariant());
                e.printStackTrace();
            }
            c.moveToNext();
        }
        c.close();

        return categoryMap;
    }

    /**
     * Expects a query with SALE_DATE and SUM_FEE columns, sorted by date ascending. Returns one
     * DailySales per calendar day from the first row to the last, with days that have no rows
     * added, and the list is newest first. Week, month and year totals are stored on the day that
     * closes each period.
     */
    private static List<DailySales> querySalesPoints(String dailySaleQry) {

        Cursor c = database.rawQuery(dailySaleQry, null);
        DebugLog.logDebug("StatsMgr", dailySaleQry);

        c.moveToFirst();

        List<DailySales> salesList = new ArrayList<DailySales>();

        // These running sums carry over between rows and gap days. Each is reset only when it is
        // written onto a day that closes its period.
        double yearTotal = 0;
        double monthTotal = 0;
        double weekTotal = 0;

        // One calendar is reused, first to find the day before the current sale and then to step
        // through the gap days.
        Calendar cal = new GregorianCalendar();
        Date prevSaleDate = null;

        while (!c.isAfterLast()) {
            DebugLog.logDebug("StatsMgr", c.getString(c.getColumnIndex("SALE_DATE")));
            DailySales sales = new DailySales();
            sales.setSaleDate(DbUtils.parseDate(c.getString(c.getColumnIndex("SALE_DATE"))));
            sales.setSales(c.getDouble(c.getColumnIndex("SUM_FEE")));

            // If the previous date is one before the current, treat them continuously
            cal.setTime(sales.getSaleDate());
            // If the day before the current sale equals the previous sale date, the two days are
            // consecutive and no gap days are added.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            Date oneDayBeforeSaleDate = cal.getTime();
            if (prevSaleDate != null && !oneDayBeforeSaleDate.equals(prevSaleDate)) {
                DebugLog.logDebug("StatsMgr", "oneDayBeforeSaleDate : " + DbUtils.formatDate(oneDayBeforeSaleDate)
                        + " test mili: " + oneDayBeforeSaleDate.getTime());
                DebugLog.logDebug("StatsMgr",
                        "previousSaleDate : " + DbUtils.formatDate(prevSaleDate) + " test mili: " + prevSaleDate.getTime());

                // Counts the whole days between the previous sale and the day before the current
                // one. If sales fall on days 1 and 4, the day before is day 3, the difference is 2
                // days, and days 2 and 3 are inserted.
                long vacantDays = (oneDayBeforeSaleDate.getTime() - prevSaleDate.getTime()) / 24 / 60 / 60 / 1000;
                DebugLog.logDebug("StatsMgr", "vacant days : " + vacantDays);

                // The calendar restarts at the previous sale, and each loop pass adds a day before
                // using it. So the first gap entry is the day after that sale and the last one is
                // the day before the current sale.
                cal.setTime(prevSaleDate);
                DailySales vacantOfSales;
                for (int i = 0; i < vacantDays; i++) {
                    vacantOfSales = new DailySales();
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    vacantOfSales.setSaleDate(cal.getTime());

                    // Gap days have no sales but can still close a period. If isYearEnd,
                    // isLastDayOfMonth or isSunday reports true for one, it takes the sum built so
                    // far and that sum restarts at zero.
                    if (vacantOfSales.isYearEnd()) {
                        vacantOfSales.setYearTotal(yearTotal);
                        yearTotal = 0;
                    }
                    if (vacantOfSales.isLastDayOfMonth()) {
                        vacantOfSales.setMonthTotal(monthTotal);
                        monthTotal = 0;
                    }
                    if (vacantOfSales.isSunday()) {
                        vacantOfSales.setWeekTotal(weekTotal);
                        weekTotal = 0;
                    }
                    salesList.add(vacantOfSales);
                }
            }

            // The day's own amount is added before the closing checks, so a closing day's total
            // includes its own sales.
            yearTotal += sales.getSales();
            monthTotal += sales.getSales();
            weekTotal += sales.getSales();
            DebugLog.logDebug("StatsMgr", sales.getSaleDate().toString() + " week: " + weekTotal);

            // c.isLast() forces the newest row to carry the week, month and year sums that are
            // still open, so the current partial periods appear even though no closing day has
            // been reached.
            if (sales.isYearEnd() || c.isLast()) {
                sales.setYearTotal(yearTotal);
                yearTotal = 0;
            }
            if (sales.isLastDayOfMonth() || c.isLast()) {
                sales.setMonthTotal(monthTotal);
                monthTotal = 0;
            }
            if (sales.isSunday() || c.isLast()) {
                sales.setWeekTotal(weekTotal);
                weekTotal = 0;
            }

            salesList.add(sales);
            prevSaleDate = sales.getSaleDate();

            c.moveToNext();
        }

        DebugLog.logDebug("StatsMgr", "salesList size : " + salesList.size());

        c.close();
        // The list is built oldest first because the gap logic needs ascending dates. Reversing it
        // puts the newest day at index 0.
        Collections.reverse(salesList);

        return salesList;
    }

    /**
     * Bookings counted by weekday; queryItems reads the "%w" bucket, with Sunday as 0.
     */
    public static Map<Integer, List<NamedPoint>> bookingCountByWeekday(Integer stylistId, boolean statsTimeLimit, Date start,
            Date end) {
        return bookingCountQuery("%w", stylistId, statsTimeLimit, start, end);
    }

    public static Map<Integer, List<NamedPoint>> goodsSalesByWeekday(Integer goodsId, Date start, Date end) {
        return goodsSalesQuery("%w", goodsId, start, end);
    }

    public static Map<Integer, List<NamedPoint>> bookingFeesByWeekday(Integer stylistId, Date start, Date end) {
        return bookingFeesQuery("%w", stylistId, start, end);
    }

    /**
     * Shared by the weekday and hour booking counts. The date bounds are text comparisons on
     * start_datetime, running from the start day at 00:00 to the end day at 23:59.
     */
    private static Map<Integer, List<NamedPoint>> bookingCountQuery(String period, Integer stylistId,
            boolean statsTimeLimit, Date start, Date end) {
        // Booking count
        String query = "";
        query = "select strftime('" + period + "', start_datetime), count(*)," + "stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) " + " where       customer_id is not null "
                + " and start_datetime >= '" + DbUtils.formatDate(start) + " 00:00' " + " and start_datetime <= '"
                + DbUtils.formatDate(end) + " 23:59' ";

        if (stylistId != null) {
            query += " and stylist_id = " + stylistId;
        }

        // When statsTimeLimit is set, only bookings whose service_complete_flg is not '1' and
        // whose end_datetime is not later than now are counted.
        if (statsTimeLimit) {
            query += " and service_complete_flg != '1' and end_datetime <= '" + DbUtils.formatDateTime(new Date()) + "' ";
        }

        // Grouping by bucket and stylist gives one row per stylist per weekday or hour, which
        // queryItems then splits into per-stylist lists.
        query += " group by strftime('" + period + "', start_datetime), stylist_id";
        DebugLog.logDebug("StatsMgr", query);

        return queryItems(query);
    }

    /**
     * goods_master, goods_sale and payment are joined in the WHERE clause, so a sale without a
     * goods row or payment row is left out. The bucket uses payment_datetime, and rows with a null
     * sales value are dropped.
     */
    private static Map<Integer, List<NamedPoint>> goodsSalesQuery(String period, Integer goodsId, Date start, Date end) {
        // Goods sales query
        String query = "";
        query = "select strftime('" + period + "', payment_datetime), sum(sales) , " + "name, goods_id " + " from goods_master, goods_sale, payment "
                + " where goods_master._id=goods_id and goods_sale.payment_id=payment._id " + " and PAYMENT_DATETIME IS NOT NULL "
                + " and payment_datetime >= '" + DbUtils.formatDate(start) + " 00:00' " + " and payment_datetime <= '"
                + DbUtils.formatDate(end) + " 23:59' " + " and sales is not null ";

        if (goodsId != null) {
            query += " and goods_id = " + goodsId;
        }
        query += " group by strftime('" + period + "', payment_datetime), goods_id";
        DebugLog.logDebug("StatsMgr", query);

        return queryItems(query);
    }

    /**
     * Same bounds and stylist filter as bookingCountQuery, but it sums fee plus tips and skips
     * bookings whose fee is null.
     */
    private static Map<Integer, List<NamedPoint>> bookingFeesQuery(String period, Integer stylistId, Date start, Date end) {
        // Fee query
        String query = "";
        query = "select strftime('" + period + "', start_datetime), sum(fee) + total(tip) ," + "stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) " + " where       customer_id is not null "
                + " and start_datetime >= '" + DbUtils.formatDate(start) + " 00:00' " + " and start_datetime <= '"
                + DbUtils.formatDate(end) + " 23:59' " + " and fee is not null ";

        if (stylistId != null) {
            query += " and stylist_id = " + stylistId;
        }
        query += " group by strftime('" + period + "', start_datetime), stylist_id";
        DebugLog.logDebug("StatsMgr", query);

        return queryItems(query);
    }

    /**
     * "%H" buckets are two-digit hours, which queryItems reads as 0 to 23.
     */
    public static Map<Integer, List<NamedPoint>> bookingCountByHour(Integer stylistId, boolean statsTimeLimit, Date start,
            Date end) {
        return bookingCountQuery("%H", stylistId, statsTimeLimit, start, end);
    }

    public static Map<Integer, List<NamedPoint>> goodsSalesByHour(Integer goodsId, Date start, Date end) {
        return goodsSalesQuery("%H", goodsId, start, end);
    }

    public static Map<Integer, List<NamedPoint>> bookingFeesByHour(Integer stylistId, Date start, Date end) {
        return bookingFeesQuery("%H", stylistId, start, end);
    }

    /**
     * Gives one GenderSales per GENDER_CODE value: the fee sum and booking count over paid
     * bookings (PAYMENT_ID not null) in the date range. Customers with no gender code form one
     * group with a null code.
     */
    public static List<GenderSales> salesByGender(Date start, Date end) {
        // Sales by gender query
        String query = "";
        query = "SELECT SUM(FEE) AS SALES, COUNT(*) AS COUNT, GENDER_CODE FROM BOOKING, CUSTOMER WHERE "
                + "BOOKING.CUSTOMER_ID = CUSTOMER._ID  and START_DATETIME >= '" + DbUtils.formatDate(start) + " 00:00' "
                + " and START_DATETIME <= '" + DbUtils.formatDate(end) + " 23:59' "
                + " and PAYMENT_ID is not null GROUP BY GENDER_CODE";

        List<GenderSales> salesList = new ArrayList<GenderSales>();

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        DebugLog.logDebug("StatsMgr", query);
        while (!c.isAfterLast()) {

            GenderSales genderSales = new GenderSales();
            genderSales.setSales(c.getDouble(c.getColumnIndex("SALES")));
            genderSales.setCount(c.getInt(c.getColumnIndex("COUNT")));
            genderSales.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));

            salesList.add(genderSales);
            c.moveToNext();
        }
        c.close();

        return salesList;
    }

    /**
     * SUM_FEE holds count(*) here, not money. The alias only matches the column name that
     * querySalesPoints reads, so each DailySales amount is the number of bookings that day.
     */
    public static List<DailySales> salesPointsByCustomer(Integer customerId, WeeklySchedule feeStylist, boolean onlyDone) {
        String query = "SELECT strftime('%Y-%m-%d', start_datetime) as SALE_DATE, " + "       count(*) as SUM_FEE"
                + "		from booking " + "       where customer_id is not null ";
        String queryDynamic = "";
        if (customerId != null) {
            queryDynamic += " and start_datetime like '" + customerId + "%'";
        }
        if (feeStylist != null && feeStylist.getId() != null) {
            queryDynamic += " and stylist_id = " + feeStylist.getId();
        }
        // onlyDone adds the same condition as statsTimeLimit elsewhere: service_complete_flg not
        // '1' and end_datetime not later than now.
        if (onlyDone) {
            queryDynamic += " and service_complete_flg != '1' and end_datetime <= '" + DbUtils.formatDateTime(new Date()) + "' ";
        }

        // Ascending order is required, because querySalesPoints finds gaps by comparing each day
        // with the one before it.
        queryDynamic += "      group by sale_date order by sale_date asc ";

        query += queryDynamic;
        return querySalesPoints(query);
    }

    /**
     * Daily goods revenue by payment day. The WHERE clause uses the SALE_DATE alias; strftime
     * gives NULL for a payment with no datetime, so such payments are dropped.
     */
    public static List<DailySales> goodsDailySales(Integer goodsId, Integer customerId) {
        String query = "SELECT strftime('%Y-%m-%d', PAYMENT_DATETIME) as SALE_DATE, " + "       sum(SALES) as SUM_FEE"
                + "		from goods_sale, payment " + "	    where payment._id = goods_sale.payment_id "
                + "       and SALE_DATE is not null ";
        String queryDynamic = "";
        if (customerId != null) {
            queryDynamic += " and payment_datetime like '" + customerId + "%'";
        }
        if (goodsId != null) {
            queryDynamic += " and GOODS_ID = " + goodsId;
        }

        queryDynamic += "      group by sale_date order by sale_date asc ";

        query += queryDynamic;
        return querySalesPoints(query);
    }

    /**
     * Daily fee plus tip per booking day. The stylist filter comes from feeStylist's id, and it is
     * skipped when feeStylist or its id is null.
     */
    public static List<DailySales> dailyFeesByStylist(Integer stylistId, WeeklySchedule feeStylist) {
        String query = "SELECT strftime('%Y-%m-%d', start_datetime) as SALE_DATE, " + "       sum(fee) + total(tip) as SUM_FEE"
                + "		from booking " + "       where customer_id is not null ";
        String queryDynamic = "";
        if (stylistId != null) {
            queryDynamic += " and start_datetime like '" + stylistId + "%'";
        }
        if (feeStylist != null && feeStylist.getId() != null) {
            queryDynamic += " and stylist_id = " + feeStylist.getId();
        }

        queryDynamic += "      group by sale_date order by sale_date asc ";

        query += queryDynamic;
        return querySalesPoints(query);
    }

    /**
     * Picks one ranking query per AnalysisType and reads every result into GenderSales rows with
     * VALUE, NAME and CST_ID columns. For shortIntervalVisit, VALUE is the days from first to last
     * completed visit divided by (visits - 1). A customer with 90 days between first and last of 4
     * visits gets 90 / 3 = 30. HAVING COUNT(*) > 2 keeps the divisor at 2 or more, and the sort is
     * ascending so the shortest interval comes first.
     */
    public static List<GenderSales> customerAnalysis(AnalysisType type) {
        String query = "";
        if (type == AnalysisType.mostPaidTotal) {
            query = "SELECT SUM(FEE) AS VALUE, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND FEE > 0 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.mostPaidAverage) {
            // The average is SUM(FEE) / COUNT() over that customer's bookings with a positive fee.
            query = "SELECT SUM(FEE) AS SUM, COUNT() AS CNT, (SUM(FEE)/COUNT()) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND FEE > 0 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.mostTipTotal) {
            query = "SELECT SUM(TIP) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 AND TIP > 0 "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.mostTipAverage) {
            query = "SELECT SUM(TIP) AS SUM, COUNT() AS CNT, (SUM(TIP)/COUNT()) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 AND TIP > 0 "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.mostGoodsPurchase) {
            // This ranking works on goods sales through payments, not bookings. It sums SALES per
            // payment customer.
            query = "SELECT SUM(SALES) AS VALUE, SUM(QUANTITY), NAME, CUSTOMER._ID AS CST_ID FROM GOODS_SALE, CUSTOMER, PAYMENT "
                    + "WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND PAYMENT.CUSTOMER_ID = CUSTOMER._ID "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.mostVisit) {
            // Counts only bookings with SERVICE_COMPLETE_FLG = 1 for each customer.
            query = "SELECT COUNT(*) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND SERVICE_COMPLETE_FLG = 1 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 "
                    + " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        } else if (type == AnalysisType.shortIntervalVisit) {
            // value is (date interval / (count - 1));
            query = "SELECT (STRFTIME('%s',STRFTIME('%Y-%m-%d %H:%M:%S', MAX(START_DATETIME))) - STRFTIME('%s',STRFTIME('%Y-%m-%d %H:%M:%S', MIN(START_DATETIME)))) / (COUNT(*) - 1) /60/60/24 AS VALUE , MAX(START_DATETIME),  MIN(START_DATETIME), COUNT(*), NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER "
                    + "WHERE CUSTOMER_ID = CUSTOMER._ID AND SERVICE_COMPLETE_FLG = 1 AND CUSTOMER_ID > 0 "
                    + " GROUP BY CUSTOMER_ID HAVING COUNT(*) > 2 "
                    + " ORDER BY VALUE ASC";
        } else if (type == AnalysisType.mostCustomerReferral) {
            // Self-join on the customer table: CST1 rows name a referrer, and CST2 is that
            // referrer. So VALUE is the number of customers each referrer brought in, and NAME and
            // CST_ID belong to the referrer.
            query = "SELECT COUNT(CST1.REFERRAL_CUSTOMER_ID) AS VALUE, CST1.REFERRAL_CUSTOMER_ID, CST2.NAME, CST2._ID AS CST_ID FROM CUSTOMER AS CST1, CUSTOMER AS CST2 "
                    + "WHERE CST1.REFERRAL_CUSTOMER_ID IS NOT NULL AND CST2._ID = CST1.REFERRAL_CUSTOMER_ID "
                    + " GROUP BY CST1.REFERRAL_CUSTOMER_ID ORDER BY VALUE DESC";
        }

        List<GenderSales> salesList = new ArrayList<GenderSales>();

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        DebugLog.logDebug("StatsMgr", query);
        while (!c.isAfterLast()) {

            GenderSales genderSales = new GenderSales();
            // Visit, interval and referral rankings go into count with getInt, which truncates a
            // fractional interval to whole days. The money rankings go into sales as doubles.
            if (type == AnalysisType.mostVisit || type == AnalysisType.shortIntervalVisit || type == AnalysisType.mostCustomerReferral) {
                genderSales.setCount(c.getInt(c.getColumnIndex("VALUE")));
            } else {
                genderSales.setSales(c.getDouble(c.getColumnIndex("VALUE")));
            }
            genderSales.setName(c.getString(c.getColumnIndex("NAME")));
            genderSales.setId(c.getInt(c.getColumnIndex("CST_ID")));
            salesList.add(genderSales);
            c.moveToNext();
        }
        c.close();

        return salesList;
    }

    /**
     * Booking counts per period and stylist, read back by parseItems. A non-null stylistId
     * replaces the base WHERE clause, and the statsTimeLimit condition is appended afterwards, so
     * it applies in both cases.
     */
    private static Map<Integer, List<NamedPoint>> stylistVisitsQuery(String period, Integer stylistId, boolean statsTimeLimit) {

        String querySVD = "";
        querySVD = " select strftime('" + period + "', start_datetime), count(*), stylist.name, stylist_id "
                + " from booking left outer join stylist on ( stylist_id=stylist._id ) ";

        String groupStyleSVD = "";
        groupStyleSVD = " group by strftime('" + period + "', start_datetime),  stylist_id" + " order by stylist_id, start_datetime";

        String queryWhereSVD = "";
        queryWhereSVD = " where customer_id is not null ";

        if (stylistId != null) {
            queryWhereSVD = " where customer_id is not null " + " and stylist_id = " + stylistId;
        }
        if (statsTimeLimit) {
            queryWhereSVD += " and service_complete_flg != '1' and end_datetime <= '" + DbUtils.formatDateTime(new Date()) + "' ";
        }

        // The WHERE clause must go in before the GROUP BY and ORDER BY clause, which is why the
        // pieces are joined in this order.
        querySVD += queryWhereSVD;
        querySVD += groupStyleSVD;

        DebugLog.logDebug("StatsMgr", querySVD);

        return parseItems(querySVD, period);
    }

    public static Map<Integer, List<NamedPoint>> stylistVisitsByDay(Integer stylistId, boolean statsTimeLimit) {
        return stylistVisitsQuery("%Y-%m-%d", stylistId, statsTimeLimit);
    }

    public static Map<Integer, List<NamedPoint>> stylistVisitsByMonth(Integer stylistId, boolean statsTimeLimit) {
        return stylistVisitsQuery("%Y-%m", stylistId, statsTimeLimit);
    }

    public static Map<Integer, List<NamedPoint>> stylistVisitsByWeek(Integer stylistId, boolean statsTimeLimit) {
        return stylistVisitsQuery("%Y-%W", stylistId, statsTimeLimit);
    }

    public static Map<Integer, List<NamedPoint>> stylistVisitsByYear(Integer stylistId, boolean statsTimeLimit) {
        return stylistVisitsQuery("%Y", stylistId, statsTimeLimit);
    }

    /**
     * Goods sales per period and goods item, read back by parseItems. A null goodsId returns every
     * goods item, and ordering by GOODS_ID and then DATE_RANGE keeps each list in time order.
     */
    private static Map<Integer, List<NamedPoint>> goodsSalesQueryByPeriod(String period, Integer goodsId) {
        String query = "";
        query = " select strftime('" + period + "', PAYMENT_DATETIME) as DATE_RANGE, "
                + " sum(sales) as SUM_SALES,  NAME, GOODS_ID " + " from GOODS_SALE, PAYMENT, GOODS_MASTER ";
        if (goodsId != null) {
            query += " where PAYMENT_DATETIME IS NOT NULL " + " AND PAYMENT._ID = GOODS_SALE.PAYMENT_ID "
                    + " and GOODS_ID = GOODS_MASTER._ID "
                    + " and goods_id = " + goodsId + " group by DATE_RANGE, GOODS_ID" + " order by GOODS_ID, DATE_RANGE";
        } else {
            query += " where PAYMENT_DATETIME IS NOT NULL " + " AND PAYMENT._ID = GOODS_SALE.PAYMENT_ID "
                    + " and GOODS_ID = GOODS_MASTER._ID "
                    + " group by DATE_RANGE, GOODS_ID" + " order by GOODS_ID, DATE_RANGE";
        }
        DebugLog.logDebug("StatsMgr", query);

        return parseItems(query, period);
    }

    /**
     * Daily goods sales. Each bucket is read with the yyyy-MM-dd pattern, which is also
     * parseItems' default.
     */
    public static Map<Integer, List<NamedPoint>> goodsByDay(Integer goodsId) {
        return goodsSalesQueryByPeriod("%Y-%m-%d", goodsId);
    }

}
