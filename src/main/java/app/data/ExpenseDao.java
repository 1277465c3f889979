/*
 * Reads and writes expense rows through the shared database handle from DatabaseHolder, mapping
 * each cursor row onto an Expense by column position. Lists come from one query helper over a
 * SELECT that joins in the category name, while the report totals sum the stored NET and GST
 * columns over a payment-date range. Writes build one shared argument array, so insert and update
 * keep the same column order. Insert then reads the new id back.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Expense;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EXPENSE rows. PRICE is stored as entered (with tax); NET and GST are kept beside it from the
 * expense's tax amount, so that reports can sum them.
 */
public class ExpenseDao extends DatabaseHolder {

	private static final String TAG = "ExpenseDao";

	/**
	 * The column order here fixes the cursor indexes 0..10 read in query. The outer join keeps
	 * expenses whose category row is missing, and their category name is null.
	 */
	private static final String SELECT = "SELECT EXPENSE._ID, CATEGORY_ID, EXPENSE_CATEGORY.CATEGORY_NAME, PRICE, TAX_RATE, PAYMENT_DATE,"
			+ " MEMO, SUPPLIER, RECEIPT_FILE, EXPENSE.REGISTER_TSTAMP, EXPENSE.UPDATE_TSTAMP FROM EXPENSE"
			+ " LEFT OUTER JOIN EXPENSE_CATEGORY ON EXPENSE_CATEGORY._ID = CATEGORY_ID ";

	/**
	 * The cursor is closed here after every row is copied, so callers get a plain list; an empty
	 * result gives an empty list.
	 */
	private static List<Expense> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<Expense> list = new ArrayList<Expense>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Expense e = new Expense();
			e.setId(c.getInt(0));
			e.setCategoryId(c.isNull(1) ? null : c.getInt(1));
			e.setCategoryName(c.getString(2));
			e.setPrice(c.isNull(3) ? null : c.getDouble(3));
			e.setTaxRate(c.isNull(4) ? null : c.getDouble(4));
			e.setPaymentDate(DbUtils.parseDate(c.getString(5)));
			e.setMemo(c.getString(6));
			e.setSupplier(c.getString(7));
			e.setReceiptFile(c.getString(8));
			e.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(9)));
			e.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(10)));
			list.add(e);
		}
		c.close();
		return list;
	}

	public static List<Expense> listAll() {
		return query(SELECT + " ORDER BY PAYMENT_DATE, EXPENSE._ID", null);
	}

	public static List<Expense> findBetween(Date start, Date end) {
		// Both bounds are inclusive and are compared as yyyy-MM-dd text, which sorts in the same
		// order as the dates.
		return query(SELECT + " WHERE PAYMENT_DATE >= ? AND PAYMENT_DATE <= ? ORDER BY PAYMENT_DATE, EXPENSE._ID",
				new String[] { DbUtils.formatDate(start), DbUtils.formatDate(end) });
	}

	public static List<Expense> findByCategoryId(Integer categoryId) {
		// There is no ORDER BY, so rows come in whatever order SQLite returns them.
		return query(SELECT + " WHERE CATEGORY_ID = ?", new String[] { String.valueOf(categoryId) });
	}

	/** Distinct suppliers entered so far, for the supplier field's suggestions. */
	public static List<String> getSupplierNames() {
		Cursor c = database.rawQuery("SELECT DISTINCT SUPPLIER FROM EXPENSE WHERE SUPPLIER IS NOT NULL AND SUPPLIER <> ''"
				+ " ORDER BY SUPPLIER", null);
		List<String> list = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	private static double sum(String column, Date start, Date end) {
		// IFNULL turns the NULL that SUM gives over no rows into 0. column is pasted into the SQL,
		// and only the fixed names from getNetExpense and getGstExpense reach it.
		Cursor c = DbUtils.queryWithArgs("SELECT IFNULL(SUM(" + column + "), 0) FROM EXPENSE WHERE PAYMENT_DATE >= ? AND PAYMENT_DATE <= ?",
				new String[] { DbUtils.formatDate(start), DbUtils.formatDate(end) }, database, TAG);
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}

	public static double getNetExpense(Date start, Date end) {
		return sum("NET", start, end);
	}

	public static double getGstExpense(Date start, Date end) {
		return sum("GST", start, end);
	}

	private static Object[] values(Expense e) {
		// Example: a price of 110 with a tax amount of 10 stores GST 10 and NET 100. With no
		// price, both stay NULL.
		Double tax = e.getPrice() == null ? null : e.getTaxAmount();
		Double net = e.getPrice() == null ? null : e.getPrice() - tax;
		// The positions match the first ten columns of the INSERT and UPDATE lists. RECEIPT_FLG is
		// "1" exactly when a receipt file is set.
		return new Object[] { e.getCategoryId(), e.getPrice(), e.getTaxRate(), net, tax, DbUtils.formatDate(e.getPaymentDate()),
				e.getMemo(), e.getSupplier(), DbUtils.flagToString(e.getReceiptFile() != null), e.getReceiptFile() };
	}

	public static void insert(Expense e) {
		database.execSQL("INSERT INTO EXPENSE (CATEGORY_ID, PRICE, TAX_RATE, NET, GST, PAYMENT_DATE, MEMO, SUPPLIER, RECEIPT_FLG,"
				+ " RECEIPT_FILE, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'),"
				+ " datetime('now', 'localtime'))", values(e));
		// The new row's id is read back as the table's largest _ID.
		e.setId(DbUtils.lastInsertId("EXPENSE", database, TAG));
	}

	public static void update(Expense e) {
		Object[] v = values(e);
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		// The id goes last to fill WHERE _ID = ? after the ten SET values.
		args[v.length] = e.getId();
		database.execSQL("UPDATE EXPENSE SET CATEGORY_ID = ?, PRICE = ?, TAX_RATE = ?, NET = ?, GST = ?, PAYMENT_DATE = ?, MEMO = ?,"
				+ " SUPPLIER = ?, RECEIPT_FLG = ?, RECEIPT_FILE = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}

	public static void delete(Integer id) {
		DbUtils.deleteById(id, "EXPENSE", database);
	}
}
