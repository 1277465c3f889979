/*
 * Stores and reads how much of a sold voucher was spent on a payment, as GIFT_VOUCHER_REDEEM rows
 * mapped onto VoucherRedeem. Every lookup goes through one query helper that binds a single
 * argument. Totals are summed either in Java for one payment or in SQL over a payment-date range.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.VoucherRedeem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GIFT_VOUCHER_REDEEM rows: value of a sold voucher (GIFT_VOUCHER) used to pay an invoice.
 */
public class GiftVoucherRedemptionStore extends DatabaseHolder {

	private static final String TAG = "GiftVoucherRedemption";

	/**
	 * where must hold exactly one "?", which arg fills.
	 */
	private static List<VoucherRedeem> query(String where, String arg) {
		Cursor c = DbUtils.queryWithArg("SELECT _ID, GIFT_VOUCHER_ID, REDEEM_VALUE, PAYMENT_ID FROM GIFT_VOUCHER_REDEEM " + where,
				arg, database, TAG);
		List<VoucherRedeem> list = new ArrayList<VoucherRedeem>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			VoucherRedeem r = new VoucherRedeem();
			r.setId(c.getInt(0));
			r.setGiftVoucherId(c.isNull(1) ? null : c.getInt(1));
			// A NULL value reads as 0, so the sums below stay numeric.
			r.setRedeemAmount(c.isNull(2) ? 0d : c.getDouble(2));
			r.setPaymentId(c.isNull(3) ? null : c.getInt(3));
			list.add(r);
		}
		c.close();
		return list;
	}

	public static List<VoucherRedeem> findByInvoiceId(Integer paymentId) {
		return query("WHERE PAYMENT_ID = ? ORDER BY _ID", String.valueOf(paymentId));
	}

	/** Redemptions of one sold voucher (GIFT_VOUCHER._ID). */
	public static List<VoucherRedeem> findByVoucherId(Integer giftVoucherId) {
		return query("WHERE GIFT_VOUCHER_ID = ? ORDER BY _ID", String.valueOf(giftVoucherId));
	}

	/**
	 * Zero when the payment has no redemptions.
	 */
	static double sumByInvoiceId(Integer paymentId) {
		double sum = 0;
		for (VoucherRedeem r : findByInvoiceId(paymentId)) {
			sum += r.getRedeemAmount();
		}
		return sum;
	}

	public static void insert(VoucherRedeem r) {
		database.execSQL("INSERT INTO GIFT_VOUCHER_REDEEM (GIFT_VOUCHER_ID, REDEEM_VALUE, PAYMENT_ID, REGISTER_TSTAMP, UPDATE_TSTAMP)"
				+ " VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { r.getGiftVoucherId(), r.getRedeemAmount(), r.getPaymentId() });
		// The new row's id is read back as the largest _ID.
		r.setId(DbUtils.lastInsertId("GIFT_VOUCHER_REDEEM", database, TAG));
	}

	/** Voucher value redeemed on payments made in the range. */
	public static double getRedeemAmount(Date start, Date end) {
		// The join with PAYMENT counts only redemptions whose payment lies in the range, with both
		// end days in full. IFNULL gives 0 when no redemption matches.
		Cursor c = DbUtils.queryWithArgs("SELECT IFNULL(SUM(REDEEM_VALUE), 0) FROM GIFT_VOUCHER_REDEEM, PAYMENT"
				+ " WHERE GIFT_VOUCHER_REDEEM.PAYMENT_ID = PAYMENT._ID AND PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?",
				new String[] { DbUtils.formatDate(start) + " 00:00", DbUtils.formatDate(end) + " 23:59" }, database, TAG);
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}
}
