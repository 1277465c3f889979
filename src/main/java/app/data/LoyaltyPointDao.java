/*
 * Reads and writes customers' loyalty rewards, mapping each LOYALTY_REWARD row and its goods name
 * onto a LoyaltyPoint. While reading, it also fills in two derived values: a display name taken
 * from the goods or the discount, and an expiry date built from the acquire date plus the expiry
 * months in AppPreferences. listRewards narrows by kind and redeemed state in SQL, then drops
 * expired rewards in Java, because expiry is not stored. Insert and update share one positional
 * argument array.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * LOYALTY_REWARD rows: rewards customers earned for their points. A reward expires the number of
 * months set in the loyalty programme after it was acquired (never when that is 0).
 */
public class LoyaltyPointDao extends DatabaseHolder {

	private static final String TAG = "LoyaltyPointDao";

	/** Which rewards listRewards returns. */
	public enum LoyaltyRewardSort {
		/** discount rewards (rate or value), not goods */
		Discount
	}

	/**
	 * The outer join keeps rewards that name no goods, with a NULL name at index 9.
	 */
	private static final String SELECT = "SELECT LOYALTY_REWARD._ID, CUSTOMER_ID, POINT, PAYMENT_ID, GOODS_ID, DISCOUNT_RATE,"
			+ " DISCOUNT_VALUE, ACQUIRE_DATE, REDEEM_DATE, GOODS_MASTER.NAME FROM LOYALTY_REWARD"
			+ " LEFT OUTER JOIN GOODS_MASTER ON GOODS_MASTER._ID = GOODS_ID ";

	private static List<LoyaltyPoint> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<LoyaltyPoint> list = new ArrayList<LoyaltyPoint>();
		// The setting is read once per query, so every row in the query uses the same expiry
		// months.
		int months = AppPreferences.getLoyaltyPointExpiry();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			LoyaltyPoint lp = new LoyaltyPoint();
			lp.setId(c.getInt(0));
			lp.setCustomerId(c.isNull(1) ? null : c.getInt(1));
			lp.setPoint(c.isNull(2) ? null : c.getInt(2));
			lp.setPaymentId(c.isNull(3) ? null : c.getInt(3));
			lp.setGoodsId(c.isNull(4) ? null : c.getInt(4));
			lp.setDiscountRate(c.isNull(5) ? null : c.getDouble(5));
			lp.setDiscountAmount(c.isNull(6) ? null : c.getDouble(6));
			lp.setAcquireDate(DbUtils.parseDate(c.getString(7)));
			lp.setRedeemDate(DbUtils.parseDate(c.getString(8)));
			// The name is the goods name when the join found one, otherwise the discount percent,
			// otherwise the discount amount as currency, otherwise null.
			lp.setItemName(!c.isNull(9) ? c.getString(9) : lp.getDiscountPercent() != null ? StringUtil.formatPercent(lp.getDiscountPercent())
					: lp.getDiscountAmount() != null ? StringUtil.formatCurrency(lp.getDiscountAmount(), true) : null);
			// With 0 months or no acquire date, no expiry date is set. With 6 months, the expiry
			// falls six calendar months after the acquire date.
			if (months > 0 && lp.getAcquireDate() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(lp.getAcquireDate());
				cal.add(Calendar.MONTH, months);
				lp.setExpiryDate(cal.getTime());
			}
			list.add(lp);
		}
		c.close();
		return list;
	}

	/** All rewards of the customer, newest first. */
	public static List<LoyaltyPoint> listByCustomerId(Integer customerId) {
		return query(SELECT + " WHERE CUSTOMER_ID = ? ORDER BY ACQUIRE_DATE DESC, LOYALTY_REWARD._ID DESC",
				new String[] { String.valueOf(customerId) });
	}

	/**
	 * Rewards of one kind, oldest first.
	 *
	 * @param usableOnly true leaves out redeemed and expired rewards
	 */
	public static List<LoyaltyPoint> listRewards(Integer customerId, boolean usableOnly, LoyaltyRewardSort sort) {
		String sql = SELECT + " WHERE CUSTOMER_ID = ?";
		// The Discount kind keeps rewards that have a rate or a value set.
		if (sort == LoyaltyRewardSort.Discount) {
			sql += " AND (DISCOUNT_RATE IS NOT NULL OR DISCOUNT_VALUE IS NOT NULL)";
		}
		if (usableOnly) {
			sql += " AND REDEEM_DATE IS NULL";
		}
		// Oldest first, with _ID breaking ties between rewards acquired on the same day.
		List<LoyaltyPoint> list = query(sql + " ORDER BY ACQUIRE_DATE, LOYALTY_REWARD._ID", new String[] { String.valueOf(customerId) });
		if (usableOnly) {
			// Walking backwards lets remove(i) run without skipping the row that would otherwise
			// shift into position i.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).isExpired()) {
					list.remove(i);
				}
			}
		}
		return list;
	}

	private static Object[] values(LoyaltyPoint lp) {
		// The positions match the INSERT and UPDATE column lists. Dates are written as yyyy-MM-dd,
		// and null dates as NULL.
		return new Object[] { lp.getCustomerId(), lp.getPoint(), lp.getPaymentId(), lp.getGoodsId(), lp.getDiscountPercent(),
				lp.getDiscountAmount(), DbUtils.formatDate(lp.getAcquireDate()), DbUtils.formatDate(lp.getRedeemDate()) };
	}

	public static void insert(LoyaltyPoint lp) {
		database.execSQL("INSERT INTO LOYALTY_REWARD (CUSTOMER_ID, POINT, PAYMENT_ID, GOODS_ID, DISCOUNT_RATE, DISCOUNT_VALUE,"
				+ " ACQUIRE_DATE, REDEEM_DATE, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?,"
				+ " datetime('now', 'localtime'), datetime('now', 'localtime'))", values(lp));
		// The new row's id is read back as the largest _ID.
		lp.setId(DbUtils.lastInsertId("LOYALTY_REWARD", database, TAG));
	}

	public static void update(LoyaltyPoint lp) {
		Object[] v = values(lp);
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		// The id goes last to fill WHERE _ID = ?.
		args[v.length] = lp.getId();
		database.execSQL("UPDATE LOYALTY_REWARD SET CUSTOMER_ID = ?, POINT = ?, PAYMENT_ID = ?, GOODS_ID = ?, DISCOUNT_RATE = ?,"
				+ " DISCOUNT_VALUE = ?, ACQUIRE_DATE = ?, REDEEM_DATE = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}
}
