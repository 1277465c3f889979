package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Adjustment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GIFT_VOUCHER rows: vouchers sold on invoices (Adjustment lines).
 */
public class GiftVoucherDao extends DatabaseHolder {

	private static final String TAG = "GiftVoucherDao";

	private static final String SELECT = "SELECT GIFT_VOUCHER._ID, GIFT_VOUCHER_MASTER_ID, GIFT_VOUCHER.PAYMENT_ID,"
			+ " OWNER_CUSTOMER_ID, SALES, DISCOUNT, CUSTOMER.NAME FROM GIFT_VOUCHER"
			+ " LEFT OUTER JOIN CUSTOMER ON CUSTOMER._ID = OWNER_CUSTOMER_ID ";

	private static List<Adjustment> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<Adjustment> list = new ArrayList<Adjustment>();
		List<Integer> masterIds = new ArrayList<Integer>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Adjustment a = new Adjustment();
			a.setId(c.getInt(0));
			masterIds.add(c.isNull(1) ? null : c.getInt(1));
			a.setPaymentId(c.isNull(2) ? null : c.getInt(2));
			a.setCustomerId(c.isNull(3) ? null : c.getInt(3));
			a.setAmount(c.isNull(4) ? null : c.getDouble(4));
			a.setTaxAmount(c.isNull(5) ? null : c.getDouble(5));
			a.setCustomerName(c.getString(6));
			list.add(a);
		}
		c.close();
		for (int i = 0; i < list.size(); i++) {
			if (masterIds.get(i) != null) {
				list.get(i).setGiftVoucher(GiftVoucherStore.findById(masterIds.get(i)));
			}
		}
		return list;
	}

	/** The sold voucher with this number (GIFT_VOUCHER._ID); null when none. */
	public static Adjustment findById(Integer id) {
		List<Adjustment> list = query(SELECT + " WHERE GIFT_VOUCHER._ID = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<Adjustment> findByPaymentId(Integer paymentId) {
		return query(SELECT + " WHERE GIFT_VOUCHER.PAYMENT_ID = ? ORDER BY GIFT_VOUCHER._ID",
				new String[] { String.valueOf(paymentId) });
	}

	/** Sold vouchers of one master; a master in use may not be deleted. */
	public static List<Adjustment> findUsages(Integer masterId) {
		return query(SELECT + " WHERE GIFT_VOUCHER_MASTER_ID = ?", new String[] { String.valueOf(masterId) });
	}

	public static List<Adjustment> findRedeemedByCustomerId(Integer customerId) {
		return query(SELECT + " WHERE OWNER_CUSTOMER_ID = ? AND GIFT_VOUCHER._ID IN (SELECT GIFT_VOUCHER_ID FROM GIFT_VOUCHER_REDEEM)"
				+ " ORDER BY GIFT_VOUCHER._ID", new String[] { String.valueOf(customerId) });
	}

	/**
	 * Vouchers sold in the range.
	 *
	 * @param refundedToo false leaves out vouchers of refunded payments
	 */
	public static List<Adjustment> findBetween(Date start, Date end, boolean refundedToo) {
		return query(SELECT + ", PAYMENT WHERE GIFT_VOUCHER.PAYMENT_ID = PAYMENT._ID AND PAYMENT_DATETIME >= ?"
				+ " AND PAYMENT_DATETIME <= ?" + (refundedToo ? "" : " AND REFUND_DATETIME IS NULL") + " ORDER BY PAYMENT_DATETIME",
				new String[] { DbUtils.formatDate(start) + " 00:00", DbUtils.formatDate(end) + " 23:59" });
	}

	/**
	 * Inserts a new voucher sale or updates a saved one. A saved one whose row its sale's save took
	 * out (PaymentExtras.update) is inserted again under its number, which its redemptions name.
	 */
	public static void save(Adjustment a) {
		Object[] v = new Object[] { a.getVoucher() == null ? null : a.getVoucher().getId(), a.getPaymentId(),
				a.getCustomerId(), a.getDiscount(), a.getAmount(), a.getId() };
		if (a.getId() == null || findById(a.getId()) == null) {
			database.execSQL("INSERT INTO GIFT_VOUCHER (GIFT_VOUCHER_MASTER_ID, PAYMENT_ID, OWNER_CUSTOMER_ID, SALES, DISCOUNT, _ID,"
					+ " REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", v);
			if (a.getId() == null) a.setId(DbUtils.lastInsertId("GIFT_VOUCHER", database, TAG));
		} else {
			database.execSQL("UPDATE GIFT_VOUCHER SET GIFT_VOUCHER_MASTER_ID = ?, PAYMENT_ID = ?, OWNER_CUSTOMER_ID = ?, SALES = ?,"
					+ " DISCOUNT = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", v);
		}
	}
}
