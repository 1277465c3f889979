/*
 * Reads and writes the goods sale lines of payments, turning each GOODS_SALE row into a Payment
 * entity by column position. After the cursor closes, it attaches the Goods each line names
 * through GoodsMasterMgr. The range reports join PAYMENT and select on PAYMENT_DATETIME text from
 * "start 00:00" to "end 23:59". One report groups sale amounts per goods for a ranking, and
 * another splits the tax-inclusive amounts into net and tax by each line's rate. Insert and update
 * share one positional argument array, with the id appended for the update.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.activity.stats.SalesRankingFragment;
import au.com.alrirex.db.entity.Payment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GOODS_SALE rows: goods sold on invoices (Payment lines).
 */
public class ExpenseReport extends DatabaseHolder {

	private static final String TAG = "ExpenseReport";

	/**
	 * The cursor indexes 0..8 read in query follow this column order.
	 */
	private static final String SELECT = "SELECT GOODS_SALE._ID, GOODS_ID, QUANTITY, QUANTITY_REFUND, SALES, SALES_REFUND,"
			+ " GOODS_SALE.TAX_RATE, DISCOUNT, PAYMENT_ID FROM GOODS_SALE ";

	/**
	 * A NULL column gives null instead of the 0.0 that getDouble would return.
	 */
	private static Double getDouble(Cursor c, int i) {
		return c.isNull(i) ? null : c.getDouble(i);
	}

	private static List<Payment> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<Payment> list = new ArrayList<Payment>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Payment p = new Payment();
			p.setId(c.getInt(0));
			p.setGoodsId(c.isNull(1) ? null : c.getInt(1));
			p.setQuantity(c.isNull(2) ? null : c.getInt(2));
			p.setStylistId(c.isNull(3) ? null : c.getInt(3));
			p.setFee(getDouble(c, 4));
			p.setUnitPrice(getDouble(c, 5));
			p.setDiscount(getDouble(c, 6));
			p.setTaxAmount(getDouble(c, 7));
			p.setPaymentId(c.isNull(8) ? null : c.getInt(8));
			list.add(p);
		}
		c.close();
		// Goods are fetched only after the cursor is closed, with one lookup per line that has a
		// goods id. Lines without a goods id get no goods.
		for (Payment p : list) {
			if (p.getGoodsId() != null) {
				p.setGoods(GoodsMasterMgr.findById(p.getGoodsId()));
			}
		}
		return list;
	}

	public static Payment findById(Integer id) {
		List<Payment> list = query(SELECT + " WHERE _ID = ?", new String[] { String.valueOf(id) });
		// Null when no row has the id.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<Payment> findByPaymentId(Integer paymentId) {
		return query(SELECT + " WHERE PAYMENT_ID = ? ORDER BY _ID", new String[] { String.valueOf(paymentId) });
	}

	public static List<Payment> listByGoodsId(Integer goodsId) {
		return query(SELECT + " WHERE GOODS_ID = ? ORDER BY _ID", new String[] { String.valueOf(goodsId) });
	}

	/** Goods bought by the customer on any of their payments, newest first. */
	public static List<Payment> listByCustomerId(Integer customerId) {
		// The comma join with PAYMENT keeps only lines whose payment exists and belongs to the
		// customer.
		return query(SELECT + ", PAYMENT WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND PAYMENT.CUSTOMER_ID = ?"
				+ " ORDER BY PAYMENT_DATETIME DESC, GOODS_SALE._ID", new String[] { String.valueOf(customerId) });
	}

	/** Goods sold on payments made in the range. */
	public static List<Payment> getPayments(Date start, Date end) {
		// "00:00" and "23:59" pad the day bounds to the stored yyyy-MM-dd HH:mm text, so both end
		// days count in full.
		return query(SELECT + ", PAYMENT WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?"
				+ " ORDER BY PAYMENT_DATETIME, GOODS_SALE._ID",
				new String[] { DbUtils.formatDate(start) + " 00:00", DbUtils.formatDate(end) + " 23:59" });
	}

	/** Sales (less refunds) and quantity per goods sold in the range, with its category. */
	public static List<SalesRankingFragment.SalesRankingEntry> getGoodsSalesRanking(Date start, Date end) {
		// The inner joins drop lines with no matching payment or goods row, and the outer join
		// keeps goods without a category. IFNULL makes missing amounts and quantities count as 0.
		// Rows come one per goods, with no ORDER BY.
		Cursor c = DbUtils.queryWithArgs("SELECT GOODS_MASTER.NAME, GOODS_CATEGORY.CATEGORY_NAME,"
				+ " SUM(IFNULL(SALES, 0) - IFNULL(SALES_REFUND, 0)), SUM(IFNULL(QUANTITY, 0))"
				+ " FROM GOODS_SALE JOIN PAYMENT ON GOODS_SALE.PAYMENT_ID = PAYMENT._ID"
				+ " JOIN GOODS_MASTER ON GOODS_MASTER._ID = GOODS_SALE.GOODS_ID"
				+ " LEFT OUTER JOIN GOODS_CATEGORY ON GOODS_CATEGORY._ID = GOODS_MASTER.CATEGORY_ID"
				+ " WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ? GROUP BY GOODS_SALE.GOODS_ID",
				new String[] { DbUtils.formatDate(start) + " 00:00", DbUtils.formatDate(end) + " 23:59" }, database, TAG);
		List<SalesRankingFragment.SalesRankingEntry> list = new ArrayList<SalesRankingFragment.SalesRankingEntry>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			SalesRankingFragment.SalesRankingEntry e = new SalesRankingFragment.SalesRankingEntry();
			e.setName(c.getString(0));
			e.setCategory(c.getString(1));
			// Sums of IFNULL values are never NULL, so getDouble and getInt read real totals.
			e.setSales(c.getDouble(2));
			e.setQuantity(c.getInt(3));
			list.add(e);
		}
		c.close();
		return list;
	}

	private static Object[] values(Payment p) {
		// The values are bound by position into the eight columns of the INSERT and UPDATE lists,
		// so this order and those lists must stay in step.
		return new Object[] { p.getGoodsId(), p.getStylistId(), p.getQuantity(), p.getFee(), p.getTaxAmount(),
				p.getUnitPrice(), p.getAmount(), p.getPaymentId() };
	}

	public static void insert(Payment p) {
		database.execSQL("INSERT INTO GOODS_SALE (GOODS_ID, QUANTITY, QUANTITY_REFUND, SALES, SALES_REFUND, TAX_RATE, DISCOUNT,"
				+ " PAYMENT_ID, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?, datetime('now', 'localtime'),"
				+ " datetime('now', 'localtime'))", values(p));
		// The new line's id is read back as the largest _ID.
		p.setId(DbUtils.lastInsertId("GOODS_SALE", database, TAG));
	}

	public static void update(Payment p) {
		Object[] v = values(p);
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		// The id goes last to fill WHERE _ID = ?.
		args[v.length] = p.getId();
		database.execSQL("UPDATE GOODS_SALE SET GOODS_ID = ?, QUANTITY = ?, QUANTITY_REFUND = ?, SALES = ?, SALES_REFUND = ?,"
				+ " TAX_RATE = ?, DISCOUNT = ?, PAYMENT_ID = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}

	/**
	 * Goods sales paid in the range, less refunds: {0: net, 1: tax, 2: gross}. SALES holds the
	 * price with tax in either tax setting.
	 */
	public static Map<Integer, Double> getSalesSummary(Date start, Date end) {
		String sql = "SELECT IFNULL(SALES, 0) - IFNULL(SALES_REFUND, 0), IFNULL(GOODS_SALE.TAX_RATE, 0) FROM GOODS_SALE, PAYMENT"
				+ " WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?";
		Cursor c = DbUtils.queryWithArgs(sql, new String[] { DbUtils.formatDate(start) + " 00:00",
				DbUtils.formatDate(end) + " 23:59" }, database, TAG);
		double net = 0, tax = 0;
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			double sales = c.getDouble(0);
			double rate = c.getDouble(1);
			// The tax is taken out of the tax-inclusive amount: sales of 110 at rate 10 give 110 ×
			// 10 / 110 = 10 tax and 100 net. A rate of 0 gives no tax.
			double lineTax = sales * rate / (100d + rate);
			net += sales - lineTax;
			tax += lineTax;
		}
		c.close();
		Map<Integer, Double> map = new HashMap<Integer, Double>();
		map.put(0, net);
		map.put(1, tax);
		// Key 2 holds net plus tax, which equals the summed sales less refunds.
		map.put(2, net + tax);
		return map;
	}
}
