/*
 * Stores payment methods in PAYMENT_METHOD. Every read goes through query, which maps each row to
 * a PaymentMethod and closes the cursor. Deletion only sets DELETE_TSTAMP, so the active and
 * inactive lists are split on that column. New rows take the next view order from DbUtils, and
 * moveViewOrder reorders rows through DbUtils.shiftViewOrder.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * PAYMENT_METHOD rows: the payment methods offered at checkout.
 */
public class CategoryDao extends DatabaseHolder {

	private static final String TAG = "CategoryDao";

	/**
	 * The column order here fixes the indexes that query reads. Any added or moved column must be
	 * matched there.
	 */
	private static final String SELECT = "SELECT _ID, VIEW_ORDER, NAME, SURCHARGE, PROCESS_TYPE_CODE, REGISTER_TSTAMP, UPDATE_TSTAMP,"
			+ " DELETE_TSTAMP FROM PAYMENT_METHOD ";

	private static List<PaymentMethod> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<PaymentMethod> list = new ArrayList<PaymentMethod>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			PaymentMethod m = new PaymentMethod();
			m.setId(c.getInt(0));
			// VIEW_ORDER and SURCHARGE may be NULL. They are kept as null rather than read as 0.
			m.setViewOrder(c.isNull(1) ? null : c.getInt(1));
			m.setName(c.getString(2));
			m.setSurcharge(c.isNull(3) ? null : c.getDouble(3));
			m.setProcessTypeCode(c.getString(4));
			m.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(5)));
			m.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(6)));
			m.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(7)));
			list.add(m);
		}
		c.close();
		return list;
	}

	/** Active methods in view order; a new list each call. */
	public static List<PaymentMethod> findActive() {
		return query(SELECT + " WHERE DELETE_TSTAMP IS NULL ORDER BY VIEW_ORDER", null);
	}

	public static List<PaymentMethod> findInactive() {
		return query(SELECT + " WHERE DELETE_TSTAMP IS NOT NULL ORDER BY VIEW_ORDER", null);
	}

	/** Deleted methods too, so that old payments still show theirs; null when none. */
	public static PaymentMethod findById(Integer id) {
		List<PaymentMethod> list = query(SELECT + " WHERE _ID = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public static void insert(PaymentMethod m) {
		// Whatever view order the object held is replaced by the next one from DbUtils before the
		// insert, and the object keeps that value.
		m.setViewOrder(DbUtils.nextViewOrder("PAYMENT_METHOD", database, TAG));
		database.execSQL("INSERT INTO PAYMENT_METHOD (VIEW_ORDER, NAME, SURCHARGE, PROCESS_TYPE_CODE, DELETE_TSTAMP, REGISTER_TSTAMP,"
				+ " UPDATE_TSTAMP) VALUES (?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { m.getViewOrder(), m.getName(), m.getSurcharge(), m.getProcessTypeCode(),
						DbUtils.formatTimestamp(m.getDeleteTstamp()) });
		// Reading the id back lets a later update, delete or moveViewOrder address this row.
		m.setId(DbUtils.lastInsertId("PAYMENT_METHOD", database, TAG));
	}

	public static void update(PaymentMethod m) {
		// DELETE_TSTAMP is written from the object, so an edit can also change whether the method
		// counts as deleted.
		database.execSQL("UPDATE PAYMENT_METHOD SET VIEW_ORDER = ?, NAME = ?, SURCHARGE = ?, PROCESS_TYPE_CODE = ?, DELETE_TSTAMP = ?,"
				+ " UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?",
				new Object[] { m.getViewOrder(), m.getName(), m.getSurcharge(), m.getProcessTypeCode(),
						DbUtils.formatTimestamp(m.getDeleteTstamp()), m.getId() });
	}

	/** Marks the method deleted; payments keep pointing at it by id. */
	public static void delete(PaymentMethod m) {
		// Only DELETE_TSTAMP and UPDATE_TSTAMP change. The row and its REGISTER_TSTAMP stay in
		// place.
		database.execSQL("UPDATE PAYMENT_METHOD SET DELETE_TSTAMP = datetime('now', 'localtime'),"
				+ " UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", new Object[] { m.getId() });
	}

	public static void moveViewOrder(PaymentMethod moved, PaymentMethod replaced) {
		DbUtils.shiftViewOrder(moved, replaced, "PAYMENT_METHOD", database);
	}
}
