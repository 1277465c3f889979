/*
 * Stores and reads bookings in the BOOKING table through the shared DatabaseHolder.database
 * handle, and keeps each booking's service menu rows, photo and drawing files and service colours
 * in step with it. Writes turn a Booking into column values with toContentValues and then rewrite
 * the child service menu rows through ServiceMenuManager. Nearly every finder runs the same wide
 * SELECT, which left-joins payment, customer, stylist and service menu and folds the join back to
 * one row per booking with groupByClause; fromCursor then rebuilds a Booking from each row.
 * Deletes remove the row first and then the files and dependent rows. Report methods count
 * customers and total revenue over date ranges.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import app.support.AppConstants;
import app.support.AppInitializer;
import app.support.DebugLog;
import app.support.PriceCalculator;
import app.support.ServiceRepository;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

/**
 * Booking Manager
 *
 */
public class BookingMgr extends DatabaseHolder {
    private static final String LOG_TAG = "BookingMgr";
    /**
     * Appended to each booking SELECT. The left join to SERVICE_MENU yields one row per service
     * menu, and grouping by booking id folds these back into one row per booking so that
     * GROUP_CONCAT can gather the menu master ids. Without the GROUP BY, the aggregate would
     * collapse the whole result into a single row.
     */
    private static String groupByClause = " GROUP BY BOOKING._ID ";

    /**
     * Chooses which bookings findByDateAndType returns: all of them, only those with a customer,
     * or only those whose CUSTOMER_ID is null.
     */
    public enum BookingType {
        BookingTypeAll, BookingTypeService, BookingTypeGeneralAppointment
    }


    /**
     * Adds b as a new row and returns its generated id. Any id already set is logged and cleared
     * first, so the database chooses the key. Service menus are written only after a successful
     * insert, and each is stamped with the new booking id. A null menu list writes none.
     */
    public static Integer insert(Booking b) {
        if(b.getId() != null) {
            DebugLog.logToCrashlytics(LOG_TAG, "booking id not null " + b.getId());
            b.setId(null);
        }
        // insertRow reports success as a positive value. Any other result leaves b's id null,
        // skips the menus and makes the method return null.
        long id = DbUtils.insertRow(toContentValues(b), "BOOKING", DatabaseHolder.database, LOG_TAG);
        if( id > 0 ){
            // The key is read back with lastInsertId and stored on b before the menu loop, because
            // every menu needs it as its booking id.
            b.setId(DbUtils.lastInsertId("BOOKING", DatabaseHolder.database, LOG_TAG));
            DebugLog.logDebugFormatted(LOG_TAG , "inserted id : %d" , b.getId());
            if ( b.getServiceMenuList() != null ){
                DebugLog.logDebug(LOG_TAG, "creating service menu : serviceMenuList size() :" + b.getServiceMenuList().size());
                for( BookingServiceMenu obj: b.getServiceMenuList() ){
                    obj.setBookingId(b.getId());
                    ServiceMenuManager.insert(obj);
                }
            }
        }
        return b.getId();

    }

    /**
     * Overwrites the row whose _id equals b's id with every column from toContentValues. A
     * non-null service menu list replaces the stored menus wholesale, so an empty list leaves the
     * booking with none. A null list leaves the stored menus untouched.
     */
    public static void update(Booking b) {
        DbUtils.updateRow(toContentValues(b), "BOOKING", "_id = ?", b.getId(), DatabaseHolder.database, LOG_TAG);

        if ( b.getServiceMenuList() != null ){
            // The old rows must be deleted before the reinsert. Reversing the two steps would wipe
            // the rows just written, and skipping the delete would double them.
            ServiceMenuManager.deleteByBookingId(b.getId());
            for( BookingServiceMenu obj: b.getServiceMenuList() ){
                obj.setBookingId(b.getId());
                ServiceMenuManager.insert(obj);

            }
            DebugLog.logDebug(LOG_TAG, "Service updated : " + b.getId());
        }


    }

    /**
     * Removes the booking row, its photo and drawing files, its service menu rows and its service
     * colours. b must carry a non-null id, because toString is called on it. File names are taken
     * from b itself, not reread from the database, so b must still hold them.
     */
    public static void delete2(Booking b) {
        String sql = "DELETE FROM BOOKING WHERE _ID = ? ";
        DatabaseHolder.database.execSQL(sql, new String[]{b.getId().toString()});
        DebugLog.logDebug(LOG_TAG, "Booking deleted : " + b.getId());
        // delete related file
        deletePhotos(b);
        DebugLog.logDebug(LOG_TAG,  "Photos Deleted");

        // Dependent menu and colour rows are removed after the booking row, keyed by the same
        // booking.
        ServiceMenuManager.deleteByBookingId(b.getId());
        ServiceColorDao.deleteByBooking(b);
    }

    /**
     * Deletes every booking of the customer, completed or not, because findByCustomer is called
     * with false. Photos are deleted here and again inside delete2. On that second pass the files
     * are already gone, so File.delete returns false and nothing more is logged.
     */
    public static void deleteByCustomer(Customer customer) {
        List<Booking> list = findByCustomer(customer.getId(), false);
        for (Booking b : list) {

            // delete related file
            deletePhotos(b);

            // delete booking
            delete2(b);

            DebugLog.logDebug(LOG_TAG, "Related booking/service deleted for bookId: " + b.getId());
        }
    }

    /**
     * Deletes dir/name only when name is non-empty. A failed delete, including a file that does
     * not exist, stays silent because only a success is logged.
     */
    private static void deleteFile(String dir, String name) {
        if (!StringUtil.isEmpty(name)) {
            File file = new File(dir, name);
            if (file.delete()) {
                DebugLog.logDebug(LOG_TAG, name + " deleted");
            }
        }
    }

    /**
     * Deletes the three photos from CUSTOMER_IMAGE_DIR and the two drawings from
     * DRAWING_IMAGE_DIR, using the names b holds and skipping empty ones. The names on b are left
     * as they are, so a caller that keeps the booking must clear them, as clearBookingDetails
     * does.
     */
    private static void deletePhotos(Booking b) {
        if (!StringUtil.isEmpty(b.getPhoto1())) {
            File file = new File(AppConstants.CUSTOMER_IMAGE_DIR, b.getPhoto1());
            if (file.delete()) {
                DebugLog.logDebug(LOG_TAG, b.getPhoto1() + " for TR: " + b.getId() + " deleted");
            }
        }
        if (!StringUtil.isEmpty(b.getPhoto2())) {
            File file = new File(AppConstants.CUSTOMER_IMAGE_DIR, b.getPhoto2());
            if (file.delete()) {
                DebugLog.logDebug(LOG_TAG, b.getPhoto2() + " for TR: " + b.getId() + " deleted");
            }
        }
        if (!StringUtil.isEmpty(b.getPhoto3())) {
            File file = new File(AppConstants.CUSTOMER_IMAGE_DIR, b.getPhoto3());
            if (file.delete()) {
                DebugLog.logDebug(LOG_TAG, b.getPhoto3() + " for TR: " + b.getId() + " deleted");
            }
        }
        String dir = AppConstants.DRAWING_IMAGE_DIR;
        deleteFile(dir, b.getDrawing1());
        deleteFile(dir, b.getDrawing2());
    }

    // revert a booking to uncompleted, clearing photos, drawings, fee and tax rate
    public static void clearBookingDetails(Booking b) {
        // Resets the completion flag and deletes the photo and drawing files. It then empties
        // their names, along with the fee and discount, and saves b through update.
        b.setServiceCompleteFlg(false);
        // delete related file
        deletePhotos(b);
        // The names are nulled only after deletePhotos has used them to find the files. Clearing
        // them first would leave the files on disk.
        b.setPhoto1(null);
        b.setPhoto2(null);
        b.setPhoto3(null);
        b.setDrawing1(null);
        b.setDrawing2(null);
        // update writes every column, so the cleared values and the completion flag reach the
        // database. A non-null service menu list on b is deleted and reinserted as well.
        b.setFee(null);
        b.setDiscount(null);
        update(b);

        // set booking colour
        ServiceColorDao.deleteByBooking(b);
    }

    /**
     * Returns a two-element array: index 0 holds MAX(UPDATE_TSTAMP) parsed as a timestamp, and
     * index 1 holds the row count. An aggregate without GROUP BY always yields exactly one row, so
     * moveToFirst succeeds even on an empty table. In that case the count is 0 and the maximum is
     * SQL NULL, which reaches parseTimestamp as a null string.
     */
    public static Object[] getSyncState() {
        Object[] result = new Object[2];
        String sql = "SELECT MAX(UPDATE_TSTAMP), COUNT(*) FROM BOOKING";
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        c.moveToFirst();
        result[0] = DbUtils.parseTimestamp(c.getString(0));
        result[1] = c.getInt(1);
        c.close();
        return result;
    }

    /**
     * Counts every BOOKING row, whether or not it has a customer.
     */
    public static int countAll() {
        return DbUtils.countRows("BOOKING", DatabaseHolder.database);
    }

    // get the latest booking of the same customer starting before the given booking
    public static Booking findPreviousBooking(Booking b) {
        // Returns the booking of b's customer with the latest START_DATETIME that sorts before
        // b's, or null when there is none. The bound is compared as text, so this relies on
        // formatDateTime producing values that sort chronologically. If b has no customer, the
        // clause becomes CUSTOMER_ID = null, which SQL never satisfies, so null is returned.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " WHERE BOOKING.CUSTOMER_ID = " + b.getCustomerId()
                        + " AND START_DATETIME < '" + DbUtils.formatDateTime(b.getStartDateTime()) + "' "
                        + groupByClause
                        + " ORDER BY START_DATETIME DESC LIMIT 1";
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        // moveToFirst returns false on an empty result. That case gives null instead of reading a
        // row that does not exist.
        Booking previous = c.moveToFirst() ? fromCursor(c) : null;
        c.close();
        return previous;
    }

    // get bookings on or spanning the given date for stylist id -11
    public static List<Booking> findOverlappingOn(Date date) {
        // Take a booking that starts on day 1 and ends on day 3. It matches days 1 and 3 through
        // the start-or-end test, and day 2 through the earlier-start-and-later-end test. Results
        // run by start and then by end, and are limited to stylist id -11.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where ( ( DATE (START_DATETIME) =  '" + DbUtils.formatDate(date) + "'  "
                        + "OR            DATE (END_DATETIME) =  '" + DbUtils.formatDate(date) + "' ) "
                        // whole day booking
                        + " OR   ( DATE (START_DATETIME) <  '" + DbUtils.formatDate(date) + "'  "
                        + "AND            DATE (END_DATETIME) >  '" + DbUtils.formatDate(date) + "' ) ) "
                        + "AND BOOKING.STYLIST_ID = -11 "
                        + groupByClause
                        + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";

        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = null;
        // The try/finally closes the cursor even if fromCursor throws while building a booking.
        try {
            c = DatabaseHolder.database.rawQuery(sql, null);
            List<Booking> list = new ArrayList<Booking>();
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and the empty list is returned.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                list.add(fromCursor(c));
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // get booking by date and stylist
    public static List<Booking> findByStylistOn(Date date, WeeklySchedule stylist) {
        // Picks the stylist filter in one of three ways. A stylist with no id whose name equals
        // the non_named string resource selects bookings with a null STYLIST_ID. A non-null id
        // binds that id. Any other nameless stylist adds no stylist filter, so bookings of every
        // stylist are returned. Only the start date is matched, and rows with a null customer or
        // with customer -10 are left out.
        String stylistWhere = "";
        List<String> args = new ArrayList<>();
        if (stylist.getId() == null && AppInitializer.getString(R.string.non_named).equals(stylist.getName())) {
            stylistWhere = " BOOKING.STYLIST_ID IS NULL and ";
        } else if (stylist.getId() != null) {
            stylistWhere = " BOOKING.STYLIST_ID = ? and ";
            // The stylist id goes into args before the date because its placeholder comes first in
            // the WHERE text. args must follow the placeholder order.
            args.add(stylist.getId().toString());
        }
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where "
                        + stylistWhere
                        + " DATE (START_DATETIME) = ? and  BOOKING.CUSTOMER_ID is not null "
                        + " AND BOOKING.CUSTOMER_ID != -10"
                        + groupByClause
                        + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        args.add(DbUtils.formatDate(date));
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DbUtils.queryWithArgs(sql, args, DatabaseHolder.database, LOG_TAG);

        List<Booking> list = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    public static List<Booking> findForStylistOn(Date date, WeeklySchedule stylist) {
        // Unlike findByStylistOn, this matches bookings that start or end on the date and keeps
        // those without a customer or with customer -10. A null stylist id always means STYLIST_ID
        // is null, whatever the stylist's name.
        String stylistWhere = (stylist.getId() == null) ?
                " BOOKING.STYLIST_ID is null " :
                " BOOKING.STYLIST_ID = " + stylist.getId();
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where ( DATE (START_DATETIME) =  '" + DbUtils.formatDate(date) + "'  "
                        + "OR          DATE (END_DATETIME) =  '" + DbUtils.formatDate(date) + "' ) "
                        + " AND " + stylistWhere
                        + groupByClause
                        + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<Booking> list = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }


    // get booking by date, stylist and type
    public static List<Booking> findByDateAndType(Date date, WeeklySchedule stylist, BookingType type) {
        // A null stylist returns bookings of every stylist except -11. A stylist with a null id
        // returns bookings without a stylist. Any other stylist filters by its id. Only the start
        // date is matched.
        String stylistWhere = (stylist == null) ? " AND BOOKING.STYLIST_ID != -11" :
                ((stylist.getId() == null) ? " AND BOOKING.STYLIST_ID is null " : " AND BOOKING.STYLIST_ID = " + stylist.getId());
        // BookingTypeAll adds no condition and BookingTypeGeneralAppointment requires a null
        // customer. Any other value, including BookingTypeService and null, requires a non-null
        // customer.
        String typeCondition = (type == BookingType.BookingTypeAll) ? " " :
                ((type == BookingType.BookingTypeGeneralAppointment) ? " AND BOOKING.CUSTOMER_ID IS NULL " :
                        " AND BOOKING.CUSTOMER_ID IS NOT NULL ");
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where DATE (START_DATETIME) = '" + DbUtils.formatDate(date) + "' "
                        + stylistWhere + " "
                        + typeCondition + " "
                        + groupByClause
                        + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<Booking> list = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // get booking by date range, customer filtered out
    public static List<Booking> findBetween(Date start, Date end) {
        // Passes false for appointmentOnly, so only bookings that have a customer come back.
        return findBetweenWithFilter(start, end, false);
    }

    /**
     * Keeps bookings whose END_DATETIME lies between 00:00 of the start date and 23:59 of the end
     * date, compared as text. When appointmentOnly is true, bookings without a customer are kept
     * as well; when false, only bookings with a customer remain. No ORDER BY is added, so callers
     * must not rely on the order.
     */
    public static List<Booking> findBetweenWithFilter(Date start, Date end, boolean appointmentOnly) {
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " WHERE END_DATETIME >= '" + DbUtils.formatDate(start) + " 00:00' "
                        + " AND END_DATETIME <= '" + DbUtils.formatDate(end) + " 23:59' ";
        if (!appointmentOnly) {
            sql += " AND BOOKING.CUSTOMER_ID is not null ";
        }
        sql += groupByClause;
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<Booking> list = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // get unpaid booking with a customer by date range
    public static List<Booking> findUnpaidBetween(Date start, Date end) {
        // Uses the same END_DATETIME window as findBetweenWithFilter and keeps only rows with no
        // linked payment and a non-null customer. No ORDER BY is added.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " WHERE END_DATETIME >= '" + DbUtils.formatDate(start) + " 00:00' "
                        + " AND END_DATETIME <= '" + DbUtils.formatDate(end) + " 23:59' "
                        + " AND PAYMENT_ID IS NULL"
                        + " AND BOOKING.CUSTOMER_ID IS NOT NULL "
                        + groupByClause;
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<Booking> list = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // count serviced pets of bookings running past the end of the given day
    public static int countByDate(Date date) {
        // Counts booking and serviced_pet pairs, not bookings. A booking with three serviced_pet
        // rows adds 3 when it has started by 23:59 of the day and ends after that point. The same
        // string is bound to both placeholders.
        String day = DbUtils.formatDate(date) + " 23:59";
        String query = "select count(*) from booking, serviced_pet where booking._id = booking_id and start_datetime <= ? and end_datetime >  ?";
        Cursor c = DbUtils.queryWithArgs(query, new String[] { day, day}, DatabaseHolder.database, LOG_TAG);
        c.moveToFirst();
        int result = c.getInt(0);
        c.close();
        return result;
    }

    // get booking by payment id
    public static List<Booking> findByPaymentId(Integer id) {
        // id must be non-null, because toString is called on it. Every booking linked to that
        // payment is returned, in no set order.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where PAYMENT_ID = ? "
                        + groupByClause;
        Cursor c = DbUtils.queryWithArg(sql, id.toString(), DatabaseHolder.database, LOG_TAG);
        List<Booking> list = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // get booking by master booking id
    public static List<Booking> findByMasterBookingId(Integer id) {
        List<Booking> list = new ArrayList<Booking>();
        // A null id returns the empty list at once, before id.toString() is reached.
        if (id == null) {
            return list; // no master booking id
        }
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where MASTER_BOOKING_ID = ? "
                        + groupByClause;
        Cursor c = DbUtils.queryWithArg(sql, id.toString(), DatabaseHolder.database, LOG_TAG);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // get booking by id
    public static Booking findById(Integer id) {
        // Returns the booking with that _ID, or null when no row matches; id must be non-null.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where BOOKING._ID = ? "
                        + groupByClause;
        Cursor c = DbUtils.queryWithArg(sql, id.toString(), DatabaseHolder.database, LOG_TAG);
        // getCount is checked first, so moveToFirst and fromCursor never run on an empty cursor.
        if (c.getCount() < 1) {
            c.close();
            return null; // no data found
        }
        c.moveToFirst();
        Booking b = fromCursor(c);
        c.close();
        return b;
    }

    // get booking by customer id, optionally completed booking only
    public static List<Booking> findByCustomer(Integer customerId, boolean list) {
        // When the boolean named list is true, only bookings whose service_complete_flg is '1' are
        // kept. When it is false, all of the customer's bookings come back.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID ";
        if (list) {
            sql += " where BOOKING.CUSTOMER_ID = ? "
                    + " and service_complete_flg = '1' ";
        } else {
            sql += " where BOOKING.CUSTOMER_ID = ? ";
        }
        sql += groupByClause;
        sql += " order by START_DATETIME DESC"; // latest booking first
        Cursor c = DbUtils.queryWithArg(sql, customerId, DatabaseHolder.database, LOG_TAG);
        List<Booking> list2 = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list2.add(fromCursor(c));
        }
        c.close();
        return list2;
    }

    // get booking by stylist id
    public static List<Booking> findByStylist(Integer stylistId) {
        // Returns every booking of the stylist across all dates, in no set order. stylistId must
        // be non-null.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + " where BOOKING.STYLIST_ID = ? "
                        + groupByClause;
        Cursor c = DbUtils.queryWithArg(sql, stylistId.toString(), DatabaseHolder.database, LOG_TAG);
        List<Booking> list = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // find uncompleted booking by customer id, future or past
    public static List<Booking> findCustomerHistory(Integer customerId, boolean future) {
        // Keeps the customer's bookings whose service_complete_flg is '0'. When future is true,
        // they must start at or after the current moment; otherwise they must start at or before
        // it. A booking starting exactly now satisfies both. The three bound values follow the
        // placeholder order: customer id, "0", then the current time formatted by formatDateTime.
        StringBuffer sb = new StringBuffer();
        sb.append(" where BOOKING.CUSTOMER_ID = ? ");
        sb.append(" and service_complete_flg = ? ");
        if (future) {
            sb.append(" and start_datetime >= ? ");
        } else {
            sb.append(" and start_datetime <= ? ");
        }

        // append changes sb and returns it, so the GROUP BY and ORDER BY land after the WHERE text
        // before the concatenation turns the builder into a string.
        String sql =
                "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP"
                        + " FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID "
                        + sb.append(groupByClause)
                        .append(" order by START_DATETIME DESC");
        Cursor c = DbUtils.queryWithArgs(sql, new String[]{customerId.toString(), "0", DbUtils.formatDateTime(new Date())}, DatabaseHolder.database, LOG_TAG);
        List<Booking> list = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(fromCursor(c));
        }
        c.close();
        return list;
    }

    // count customers with booking in the date range; first: only customers whose first booking is in the range
    public static int countCustomers(Date start, Date end, boolean first) {
        // When first is false, the result is the number of distinct named customers (CUSTOMER_ID
        // not null and not -10) with a booking starting in the range, plus the number of bookings
        // in the range whose customer is -10, counted per booking. Example: customer 5 with two
        // bookings, customer 7 with one, and two bookings of -10 give 2 + 2 = 4.
        String sql;
        int nonNamedCount = 0;

        // count named customers
        sql = "SELECT CUSTOMER_ID FROM BOOKING ";
        // For first, WHERE carries no date filter, so the MIN(START_DATETIME) in HAVING is taken
        // over each customer's whole history. A customer counts only if that earliest booking lies
        // in the range.
        if (first) {
            sql += " WHERE BOOKING.CUSTOMER_ID is not null" +
                    " AND BOOKING.CUSTOMER_ID != -10";
        } else {
            sql += " WHERE BOOKING.CUSTOMER_ID is not null" +
                    " AND BOOKING.CUSTOMER_ID != -10" +
                    " AND START_DATETIME >= '" + DbUtils.formatDate(start) + " 00:00' " +
                    " AND START_DATETIME <= '" + DbUtils.formatDate(end) + " 23:59' ";
        }
        sql += " GROUP BY CUSTOMER_ID ";
        if (first) {
            sql += " HAVING MIN(START_DATETIME) >= '" + DbUtils.formatDate(start) + " 00:00' " +
                    " AND MIN(START_DATETIME) " + " <= '" + DbUtils.formatDate(end) + " 23:59' ";
        }
        DebugLog.logDebug(LOG_TAG, sql);
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        int namedCount;
        try {
            // Each group is one customer, so the row count of the grouped result is the named
            // customer count. No column data is read.
            namedCount = c.getCount();
        } finally {
            c.close();
        }

        // count non-named customers (not for first visit)
        if (!first) {
            sql = "SELECT COUNT(*) FROM BOOKING" +
                    " WHERE BOOKING.CUSTOMER_ID = -10" +
                    " AND START_DATETIME >= '" + DbUtils.formatDate(start) + " 00:00' " +
                    " AND START_DATETIME <= '" + DbUtils.formatDate(end) + " 23:59' ";
            DebugLog.logDebug(LOG_TAG, sql);

            c = DatabaseHolder.database.rawQuery(sql, null);
            c.moveToFirst();
            try {
                nonNamedCount = c.getInt(0);
            } finally {
                c.close();
            }
        }
        return namedCount + nonNamedCount; // total customer count
    }

    // get net, tax, total and tip amounts of payments in the date range
    public static Map<Integer, Double> getRevenueSummary(Date start, Date end) {
        // Totals bookings with a non-null FEE that are linked to a payment whose PAYMENT_DATETIME
        // date lies in the range, both ends inclusive. The inner join drops unpaid bookings. Map
        // keys are 0 for net, 1 for tax, 2 for gross and 3 for tips.
        String sql =
                "SELECT  FEE, TAX_RATE, TIP, PAYMENT_DATETIME " +
                        " FROM BOOKING,PAYMENT " +
                        " WHERE PAYMENT._id = BOOKING.PAYMENT_ID " +
                        " AND strftime('%Y-%m-%d', PAYMENT_DATETIME) >=  ? " +
                        " AND strftime('%Y-%m-%d', PAYMENT_DATETIME) <=  ? " +
                        " AND FEE is not null ";
        Cursor c = DbUtils.queryWithArgs(sql, new String[]{DbUtils.formatDate(start), DbUtils.formatDate(end)}, DatabaseHolder.database, LOG_TAG);

        Double net = 0.0d;
        Double tax = 0.0d;
        Double tips = 0.0d;
        Double gross = 0.0d;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            Double fee = DbUtils.parseDouble(c.getString(c.getColumnIndex("FEE")));
            Double tip = DbUtils.parseDouble(c.getString(c.getColumnIndex("TIP")));
            Double taxRate = DbUtils.parseDouble(c.getString(c.getColumnIndex("TAX_RATE")));
            // Gross adds the fee and the tip, with a null tip counted as 0. Tax comes from
            // extractTax on the fee alone, and net is the fee minus that tax, so tips count in
            // gross but never in net or tax. Example: fee 100 and tip 10 give gross 110; if
            // extractTax returned 10, net would be 90 and tips 10.
            Double thisGross = fee + (tip == null ? 0.0d : tip);
            // compute tax
            Double thisTax = PriceCalculator.extractTax(fee, taxRate);

            Double thisNet = fee - thisTax;

            gross += thisGross;
            tax += thisTax;
            net += thisNet;
            if (tip != null) {
                tips += tip;
            }
        }
        c.close();
        // All four keys are always present; with no matching rows each value is 0.0.
        Map<Integer, Double> map = new HashMap<Integer, Double>();
        map.put(0, net);
        map.put(1, tax);
        map.put(3, tips);
        map.put(2, gross);
        return map;
    }

    // get drawing filenames
    public static List<String> getDrawingFiles() {
        // Collects DRAWING1 and DRAWING2 names from every booking. Nulls are skipped but empty
        // strings are kept, and a name held by two bookings appears twice.
        String sql = "SELECT DRAWING1, DRAWING2 from BOOKING " + groupByClause;
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<String> list = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getString(0) != null) {
                list.add(c.getString(0));
            }
            if (c.getString(1) != null) {
                list.add(c.getString(1));
            }
        }
        c.close();
        return list;
    }

    // get photo filenames
    public static List<String> getPhotoFiles() {
        // Collects the three photo names of every booking, in row order. Nulls are skipped but
        // empty strings are kept, and duplicates are not removed.
        String sql =
                "SELECT PHOTO1, PHOTO2, PHOTO3"
                        + " from BOOKING " + groupByClause;
        Cursor c = DatabaseHolder.database.rawQuery(sql, null);
        List<String> list = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getString(0) != null) {
                list.add(c.getString(0));
            }
            if (c.getString(1) != null) {
                list.add(c.getString(1));
            }
            if (c.getString(2) != null) {
                list.add(c.getString(2));
            }
        }
        c.close();
        return list;
    }

    /**
     * Maps a Booking to column values for insert and update. Every column is put even when the
     * getter returns null, so update replaces stored values with nulls rather than leaving them.
     * The reminder time is written only to SMS_SENT_DATETIME. Timestamps are copied from b
     * unchanged and nothing here sets them, so getSyncState sees only what callers stored.
     */
    private static ContentValues toContentValues(Booking b) {
        ContentValues cv = new ContentValues();
        cv.put("_ID", b.getId());

        cv.put("STYLIST_ID", b.getStylistId2());
        cv.put("CUSTOMER_ID", b.getCustomerId());
        // Dates are stored as text through formatDateTime and flags through flagToString.
        // fromCursor reads them back with parseDateTime and parseFlag.
        cv.put("START_DATETIME", DbUtils.formatDateTime(b.getStartDateTime()));
        cv.put("END_DATETIME", DbUtils.formatDateTime(b.getEndDateTime()));
        cv.put("NEW_CUSTOMER_FLG", DbUtils.flagToString(b.isNewCustomerFlg()));
        cv.put("NON_NAMED_FLG", DbUtils.flagToString(b.isNonNamedFlg()));
        cv.put("ONLINE_BOOKING_FLG", DbUtils.flagToString(b.isOnlineBookingFlg()));

        cv.put("FEE", b.getFee());
        cv.put("FEE_REFUND", b.getTaxAmount());
        cv.put("TAX_RATE", b.getUnitPrice());
        cv.put("DISCOUNT", b.getAmount());
        cv.put("TIP", b.getTip());
        cv.put("TIP_REFUND", b.getRefundTip());
        cv.put("PAYMENT_ID", b.getPaymentId());
        cv.put("MEMO", b.getMemo());
        cv.put("PHOTO1", b.getPhoto1());
        cv.put("PHOTO2", b.getPhoto2());
        cv.put("PHOTO3", b.getPhoto3());
        cv.put("DRAWING1", b.getDrawing1());
        cv.put("DRAWING2", b.getDrawing2());
        cv.put("SERVICE_COMPLETE_FLG", DbUtils.flagToString(b.isServiceCompleteFlg()));
        cv.put("MASTER_BOOKING_ID", b.getMasterBookingId());
        cv.put("SMS_SENT_DATETIME", DbUtils.formatDateTime(b.getReminderSentDateTime()));
        cv.put("UPDATE_TSTAMP", DbUtils.formatTimestamp(b.getUpdateTstamp()));
        cv.put("REGISTER_TSTAMP", DbUtils.formatTimestamp(b.getRegisterTstamp()));
        cv.put("BREAK_OFFSET", b.getBreakOffset());
        cv.put("BREAK_LENGTH", b.getBreakLength());

        return cv;
    }

    /**
     * Builds a Booking from the cursor's current row. Columns are read by name, including the
     * aliases STYLIST_NAME, CUSTOMER_NAME, SERVICE_MENU_MASTER_IDS, BOOKING_REGISTER_TSTAMP and
     * BOOKING_UPDATE_TSTAMP, so any query passed here must select all of them. Stylist, customer,
     * payment and service menu objects are attached as well.
     */
    private static Booking fromCursor(Cursor c) {
        Booking b = new Booking();
        b.setId(c.getInt(c.getColumnIndex("_ID")));
        // STYLIST_ID is read as a string and passed through parseIntegerString. CUSTOMER_ID below
        // is instead null-checked before getInt.
        b.setStylistId2( ( StringUtil.parseIntegerString(c.getString(c.getColumnIndex("STYLIST_ID"))) ) );

        // Without this check, getInt would turn a NULL CUSTOMER_ID into 0. A booking without a
        // customer keeps a null customer id and gets no Customer object.
        if(!c.isNull(c.getColumnIndex("CUSTOMER_ID"))) {
            b.setCustomerId(c.getInt(c.getColumnIndex("CUSTOMER_ID")));
        }

        b.setStartDateTime(DbUtils.parseDateTime(c.getString(c.getColumnIndex("START_DATETIME"))));
        b.setEndDateTime(DbUtils.parseDateTime(c.getString(c.getColumnIndex("END_DATETIME"))));
        b.setServiceCompleteFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("SERVICE_COMPLETE_FLG"))));
        // reminder sent time: sms_sent_datetime, else email_sent_datetime
        Date s = DbUtils.parseDateTime(c.getString(c.getColumnIndex("SMS_SENT_DATETIME")));
        Date e = DbUtils.parseDateTime(c.getString(c.getColumnIndex("EMAIL_SENT_DATETIME")));
        // When both reminder times are set, the SMS one wins. When neither is set, the reminder
        // time is null.
        b.setReminderSentDateTime((s != null) ? s : e);
        b.setNewCustomerFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("NEW_CUSTOMER_FLG"))));
        b.setNonNamedFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("NON_NAMED_FLG"))));
        b.setOnlineBookingFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("ONLINE_BOOKING_FLG"))));
        b.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("BOOKING_REGISTER_TSTAMP"))));
        b.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("BOOKING_UPDATE_TSTAMP"))));
        b.setMemo(c.getString(c.getColumnIndex("MEMO")));
        b.setPhoto1(c.getString(c.getColumnIndex("PHOTO1")));
        b.setPhoto2(c.getString(c.getColumnIndex("PHOTO2")));
        b.setPhoto3(c.getString(c.getColumnIndex("PHOTO3")));
        b.setDrawing1(c.getString(c.getColumnIndex("DRAWING1")));
        b.setDrawing2(c.getString(c.getColumnIndex("DRAWING2")));
        b.setFee(DbUtils.parseDouble(c.getString(c.getColumnIndex("FEE"))));
        b.setUnitPrice(DbUtils.parseDouble(c.getString(c.getColumnIndex("FEE_REFUND"))));
        b.setDiscount(DbUtils.parseDouble(c.getString(c.getColumnIndex("TAX_RATE"))));
        b.setTaxAmount(DbUtils.parseDouble(c.getString(c.getColumnIndex("DISCOUNT"))));
        b.setTip(DbUtils.parseDouble(c.getString(c.getColumnIndex("TIP"))));
        b.setRefundTip(DbUtils.parseDouble(c.getString(c.getColumnIndex("TIP_REFUND"))));
        b.setPaymentId(StringUtil.parseIntegerString(c.getString(c.getColumnIndex("PAYMENT_ID"))));
        b.setMasterBookingId(StringUtil.parseIntegerString(c.getString(c.getColumnIndex("MASTER_BOOKING_ID"))));
        b.setBreakOffset(DbUtils.parseDouble(c.getString(c.getColumnIndex("BREAK_OFFSET"))));
        b.setBreakLength(DbUtils.parseDouble(c.getString(c.getColumnIndex("BREAK_LENGTH"))));

        // An Invoice is always attached, even for an unpaid booking. In that case the outer join
        // leaves its type code and date null.
        Invoice p = new Invoice();
        p.setPaymentTypeCode(c.getString(c.getColumnIndex("PAYMENT_TYPE_CODE")));
        p.setPaymentDateTime(DbUtils.parseDateTime(c.getString(c.getColumnIndex("PAYMENT_DATETIME"))));

        b.setPayment(p);
        DebugLog.logDebug(LOG_TAG, "BookMgr Fee : " + b.getFee());

        // set Stylist object
        WeeklySchedule stylist = new WeeklySchedule();
        // A stylist object is built for every booking. When the booking has no stylist, it carries
        // a null id and a null name.
        stylist.setId(b.getStylistId2());
        stylist.setName(c.getString(c.getColumnIndex("STYLIST_NAME")));
        b.setStylist(stylist);

        // set Customer object
        if (b.getCustomerId() != null) {
            Customer cust = null;
            // Customer id -10 gets a bare Customer(-10) with none of the joined contact fields.
            // Any other id copies name, gender, phone, email, messaging flags, alert and birthday
            // from the joined CUSTOMER row.
            if(b.getCustomerId().intValue() != -10) {
                cust = new Customer();
                cust.setId(b.getCustomerId());
                cust.setName(c.getString(c.getColumnIndex("CUSTOMER_NAME")));
                cust.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
                cust.setPhoneNumber(c.getString(c.getColumnIndex("PHONE")));
                cust.setEmail(c.getString(c.getColumnIndex("EMAIL")));
                cust.setWhatsappFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("WHATSAPP_FLG"))));
                cust.setLineFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("LINE_FLG"))));
                cust.setAlert(c.getString(c.getColumnIndex("ALERT")));
                cust.setBirthday(DbUtils.parseDate(c.getString(c.getColumnIndex("BIRTHDAY"))));
            } else {
                cust = new Customer(-10);
            }
            b.setCustomer(cust);
        }

        // GROUP_CONCAT joins the grouped menu master ids with commas by default. The string is
        // split, and each part is trimmed, parsed as an Integer and looked up through
        // ServiceRepository. A booking with no menus has a NULL concatenation and gets an empty
        // list.
        String serviceMenus = c.getString(c.getColumnIndex("SERVICE_MENU_MASTER_IDS"));
        List<BookingServiceMenu> serviceMenuList = new ArrayList<BookingServiceMenu>();
        if(!StringUtil.isEmpty(serviceMenus)) {
            for( String menuId : StringUtil.split(serviceMenus)){
                // menuRecord is dereferenced directly, so every concatenated id must resolve to a
                // master record. A non-numeric part makes Integer.valueOf throw
                // NumberFormatException.
                ServiceMenuMaster menuRecord =  ServiceRepository.findById(Integer.valueOf(menuId.trim()));
                BookingServiceMenu bsm = new BookingServiceMenu();
                // Add service menu
                bsm.setServiceMenuMaster(menuRecord);
                bsm.setServiceMenuMasterId(menuRecord.getId());

                bsm.setBookingId(b.getId());
                bsm.setServiceMenuName(menuRecord.getMenu());
                serviceMenuList.add(bsm);
            }
        }
        // Sorts ascending by the master's view order. Orders 3 and 1 give 3 - 1 = 2, a positive
        // result, so the menu with view order 1 comes first.
        Collections.sort(serviceMenuList, new Comparator<BookingServiceMenu>() {
            @Override
            public int compare(BookingServiceMenu lhs, BookingServiceMenu rhs) {
                return lhs.getServiceMenuMaster().getViewOrder() - rhs.getServiceMenuMaster().getViewOrder();
            }
        });
        // The list is set even when empty, so callers never see null here. A booking read here and
        // then passed to update has its menus deleted and reinserted from this list.
        b.setServiceMenuList(serviceMenuList);

        return b;
    }

}
