/*
 * Keeps the vouchers offered for sale in GIFT_VOUCHER_MASTER, read into GiftVoucherEntity by
 * column position. A voucher can be hidden by setting its delete timestamp and saving through
 * update, or removed outright through delete. getAll can leave out the hidden ones. New vouchers
 * go to the end of the view order, and moveViewOrder reorders them through the shared drag helper
 * in DbUtils.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.GiftVoucherEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * GIFT_VOUCHER_MASTER rows: the vouchers on sale.
 */
public class GiftVoucherStore extends DatabaseHolder {

	private static final String TAG = "GiftVoucherStore";

	private static final String SELECT = "SELECT _ID, VIEW_ORDER, NAME, PRICE, VALUE, VALID_DAYS, REGISTER_TSTAMP, UPDATE_TSTAMP,"
			+ " DELETE_TSTAMP FROM GIFT_VOUCHER_MASTER ";

	/**
	 * Timestamps go through parseTimestamp, so a NULL DELETE_TSTAMP reads as null, which is the
	 * state getAll treats as active.
	 */
	private static List<GiftVoucherEntity> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<GiftVoucherEntity> list = new ArrayList<GiftVoucherEntity>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			GiftVoucherEntity v = new GiftVoucherEntity();
			v.setId(c.getInt(0));
			v.setViewOrder(c.isNull(1) ? null : c.getInt(1));
			v.setName(c.getString(2));
			v.setPrice(c.isNull(3) ? null : c.getDouble(3));
			v.setValue(c.isNull(4) ? null : c.getDouble(4));
			v.setValidDays(c.isNull(5) ? null : c.getInt(5));
			v.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(6)));
			v.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(7)));
			v.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(8)));
			list.add(v);
		}
		c.close();
		return list;
	}

	/**
	 * @param activeOnly true leaves out vouchers with a delete timestamp
	 */
	public static List<GiftVoucherEntity> getAll(boolean activeOnly) {
		// Rows come in VIEW_ORDER, the order that moveViewOrder changes.
		return query(SELECT + (activeOnly ? " WHERE DELETE_TSTAMP IS NULL" : "") + " ORDER BY VIEW_ORDER", null);
	}

	public static GiftVoucherEntity findById(Integer id) {
		List<GiftVoucherEntity> list = query(SELECT + " WHERE _ID = ?", new String[] { String.valueOf(id) });
		// Null when no row has the id.
		return list.isEmpty() ? null : list.get(0);
	}

	public static void insert(GiftVoucherEntity v) {
		// The order is taken before the insert, so the new voucher lands one past the current
		// last. An empty table gives 1.
		v.setViewOrder(DbUtils.nextViewOrder("GIFT_VOUCHER_MASTER", database, TAG));
		database.execSQL("INSERT INTO GIFT_VOUCHER_MASTER (VIEW_ORDER, NAME, PRICE, VALUE, VALID_DAYS, DELETE_TSTAMP,"
				+ " REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { v.getViewOrder(), v.getName(), v.getPrice(), v.getValue(), v.getValidDays(),
						DbUtils.formatTimestamp(v.getDeleteTstamp()) });
		// The new row's id is read back as the largest _ID.
		v.setId(DbUtils.lastInsertId("GIFT_VOUCHER_MASTER", database, TAG));
	}

	public static void update(GiftVoucherEntity v) {
		// VIEW_ORDER is written from the entity as well, so the stored order becomes whatever the
		// entity holds.
		database.execSQL("UPDATE GIFT_VOUCHER_MASTER SET VIEW_ORDER = ?, NAME = ?, PRICE = ?, VALUE = ?, VALID_DAYS = ?,"
				+ " DELETE_TSTAMP = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?",
				new Object[] { v.getViewOrder(), v.getName(), v.getPrice(), v.getValue(), v.getValidDays(),
						DbUtils.formatTimestamp(v.getDeleteTstamp()), v.getId() });
	}

	/**
	 * Removes the row itself, unlike setting DELETE_TSTAMP, which only hides it.
	 */
	public static void delete(Integer id) {
		DbUtils.deleteById(id, "GIFT_VOUCHER_MASTER", database);
	}

	public static void moveViewOrder(GiftVoucherEntity moved, GiftVoucherEntity replaced) {
		// The moved voucher takes the replaced one's order, and the vouchers in between shift one
		// place.
		DbUtils.shiftViewOrder(moved, replaced, "GIFT_VOUCHER_MASTER", database);
	}
}
