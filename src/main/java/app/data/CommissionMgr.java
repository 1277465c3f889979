/*
 * Builds per-stylist commission listings for a date range, from either booked services or goods
 * sales. Each public entry point picks a base query through CommissionMode. query adds the date
 * window and ordering, runs it on the inherited database and maps rows with fromCursor. Rows come
 * back sorted by stylist view order, then by payment time, which lets one pass keep a
 * month-to-date sales total per stylist.
 */
package app.data;

import android.database.Cursor;

import app.support.DebugLog;
import au.com.alrirex.db.entity.StylistCommission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for Stylist commission calculation.
 */
public class CommissionMgr extends DatabaseHolder {
	
	private static final String CLASS_NAME = "CommissionMgr";

	/**
	 * base query for service
	 */
	private static String serviceQuery =
		"SELECT  STYLIST._ID AS STYLIST_ID" +
		"," + " STYLIST.NAME AS STYLIST_NAME" +
        "," + " STYLIST.VIEW_ORDER" +
		"," + " FEE AS SALES" +
		"," + " PAYMENT_DATETIME" +
		"," + " CUSTOMER.NAME AS ITEM_NAME" +
		"," + " PAYMENT._ID AS PAYMENT_ID" +
		"  FROM  STYLIST, PAYMENT" +
		",        BOOKING LEFT OUTER JOIN CUSTOMER ON CUSTOMER._ID = BOOKING.CUSTOMER_ID" +
		"  WHERE BOOKING.PAYMENT_ID = PAYMENT._ID AND " +
        " BOOKING.STYLIST_ID = STYLIST._ID  " ;
	
	/**
	 * base query for goods
	 */
	private static String goodsQuery =
		"SELECT  STYLIST._ID AS STYLIST_ID" +
		"," + " STYLIST.NAME AS STYLIST_NAME" +
        "," + " STYLIST.VIEW_ORDER" +
		"," + " GOODS_SALE.SALES AS SALES" +
		"," + " PAYMENT_DATETIME" +
		"," + " GOODS_MASTER.NAME AS ITEM_NAME" +
		"," + " PAYMENT._ID AS PAYMENT_ID" +
		"," + " QUANTITY" +
		"," + " COMMISSION_RATE " +
		" FROM GOODS_SALE, STYLIST, GOODS_MASTER, PAYMENT " +
		" WHERE GOODS_SALE.GOODS_ID = GOODS_MASTER._ID AND " +
		" GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND " +
		" PAYMENT.STYLIST_ID = STYLIST._ID AND " +
		" GOODS_MASTER.COMMISSION_RATE > 0 ";
	
	/**
	 * Order by stylist, then payment time.
	 */
	private static String orderClause = " ORDER BY STYLIST.VIEW_ORDER, PAYMENT_DATETIME ";
	
	enum CommissionMode { MODE_SERVICE, MODE_GOODS };
	
	/**
	 * Maps one row by column name. Only the goods query selects QUANTITY and COMMISSION_RATE. For
	 * service rows getColumnIndex gives -1, so quantity and rate keep the entity's defaults.
	 */
	private static StylistCommission fromCursor(Cursor csr) {
		StylistCommission comm = new StylistCommission();
		comm.setStylistId(csr.getInt(csr.getColumnIndex("STYLIST_ID")));
		comm.setStylistName(csr.getString(csr.getColumnIndex("STYLIST_NAME")));
        comm.setViewOrder(csr.getInt(csr.getColumnIndex("VIEW_ORDER")));
		comm.setSales(csr.getDouble(csr.getColumnIndex("SALES")));
		comm.setPaymentDateTime(DbUtils.parseDateTime(csr.getString(csr.getColumnIndex("PAYMENT_DATETIME"))));
		comm.setItemName(csr.getString(csr.getColumnIndex("ITEM_NAME")));
		comm.setPaymentId(csr.getInt(csr.getColumnIndex("PAYMENT_ID")));
		int qtyIndex = csr.getColumnIndex("QUANTITY");
		if(qtyIndex > 0) {
			comm.setQty(csr.getInt(qtyIndex));			
		}
		int rateIndex = csr.getColumnIndex("COMMISSION_RATE");
		if(rateIndex > 0) {
			comm.setCommissionRate(csr.getDouble(rateIndex));
		}
		return comm;
	}
	
	/**
	 * Service rows take the stylist from BOOKING and sales from FEE, and ITEM_NAME is the
	 * customer's name, which is null without a customer because of the outer join. Goods rows take
	 * the stylist from PAYMENT and include only goods whose COMMISSION_RATE is positive.
	 */
	private static Map<Integer, List<StylistCommission>> query(Date fromDate, Date toDate, CommissionMode mode) {
		StringBuilder sb = new StringBuilder();
		if(mode == CommissionMode.MODE_SERVICE) {
			sb.append(serviceQuery);
		} else {
			sb.append(goodsQuery);			
		}
		// Both base queries end inside a WHERE clause, so the window is joined with AND. It runs
		// from the start of fromDate to 23:59 on toDate, compared as text.
		sb.append(" AND PAYMENT_DATETIME >= '").append(DbUtils.formatDate(fromDate)).append(" 00:00")
          .append("'  AND PAYMENT_DATETIME <= '").append(DbUtils.formatDate(toDate)).append(" 23:59' ")
          .append(orderClause);
		
		// LinkedHashMap keeps stylists in the order they first appear, which follows VIEW_ORDER.
		Map<Integer, List<StylistCommission>> data = new LinkedHashMap<Integer, List<StylistCommission>>();
		
		DebugLog.logDebug(CLASS_NAME, sb.toString());
		Cursor csr = database.rawQuery(sb.toString(), null);
		DebugLog.logDebug(CLASS_NAME, "query end.");
		csr.moveToFirst();
		// These -1 start values match no real month key or stylist id, so the first row always
		// resets the total.
		int prevMonth = -1;
		Integer prevStylistId = -1;
		Calendar cal = Calendar.getInstance();
		double immediateSales = 0; // initial value;
		while(!csr.isAfterLast()) {
			StylistCommission comm = fromCursor(csr);
			cal.setTime(comm.getPaymentDateTime());
        	// reset immediate sales when month changes, or stylist changes
        	if(cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) != prevMonth || !prevStylistId.equals(comm.getStylistId())) {
        		// Sorting by stylist and then time makes each stylist-month one contiguous run, so
        		// a change of either starts a new total. The key is year*12+month, so December and
        		// the next January differ by one and still reset.
        		immediateSales = 0;
        	}
			List<StylistCommission> list = data.get(comm.getStylistId());
			if(list == null) {
				list = new ArrayList<StylistCommission>();
				data.put(comm.getStylistId(), list);
			}
		    // Holds the sum of earlier rows in the same stylist-month, not counting this one.
		    // Sales of 50 and 30 in one month and 20 in the next give 0, 50, 0.
		    comm.setImmediateSales(immediateSales);
			list.add(comm);
			// update immediate
			immediateSales += comm.getSales();
			// update stylist and month
			prevStylistId = comm.getStylistId();
			prevMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
			csr.moveToNext();
		}
		csr.close();
		DebugLog.logDebug(CLASS_NAME, "return result.");
		return data;
	}
	
    public static Map<Integer, List<StylistCommission>> goodsCommissions(Date fromDate, Date toDate) {
    	return query(fromDate, toDate, CommissionMode.MODE_GOODS);
    }
    
    public static Map<Integer, List<StylistCommission>> serviceCommissions(Date fromDate, Date toDate) {
    	return query(fromDate, toDate, CommissionMode.MODE_SERVICE);
    }
}
