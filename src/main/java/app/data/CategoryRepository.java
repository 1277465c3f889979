/*
 * Reads and writes categories of three kinds, each kept in its own table. table() picks the table
 * from the type number and throws IllegalArgumentException for any other number. All reads share
 * query, which maps rows to Category and closes the cursor. Writes stamp the local time. Inserts
 * take the next view order and read back the new id, and reorder shifts view orders through
 * DbUtils.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The three category tables, chosen by type: 1 GOODS_CATEGORY, 2 EXPENSE_CATEGORY,
 * 3 SERVICE_MENU_CATEGORY.
 */
public class CategoryRepository extends DatabaseHolder {

	private static final String TAG = "CategoryRepository";

	private static String table(int type) {
		switch (type) {
		case 1:
			return "GOODS_CATEGORY";
		case 2:
			return "EXPENSE_CATEGORY";
		case 3:
			return "SERVICE_MENU_CATEGORY";
		default:
			throw new IllegalArgumentException("category type " + type);
		}
	}

	private static List<Category> query(int type, String where, String[] args) {
		Cursor c = DbUtils.queryWithArgs("SELECT _ID, CATEGORY_NAME, VIEW_ORDER, REGISTER_TSTAMP, UPDATE_TSTAMP, DELETE_TSTAMP FROM "
				+ table(type) + where, args, database, TAG);
		List<Category> list = new ArrayList<Category>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Category cat = new Category();
			cat.setId(c.getInt(0));
			cat.setCategoryName(c.getString(1));
			cat.setViewOrder(c.isNull(2) ? null : c.getInt(2));
			cat.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(3)));
			cat.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(4)));
			cat.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(5)));
			list.add(cat);
		}
		c.close();
		return list;
	}

	/** Categories without a delete timestamp, in view order. */
	public static List<Category> listActive(int type) {
		return query(type, " WHERE DELETE_TSTAMP IS NULL ORDER BY VIEW_ORDER", null);
	}

	/**
	 * Includes categories that have a DELETE_TSTAMP set.
	 */
	public static List<Category> listAll(int type) {
		return query(type, " ORDER BY VIEW_ORDER", null);
	}

	/** Null when no category of this type has the name. */
	public static Category findByName(String name, int type) {
		// If several categories share the name, the first row returned is used, since the query
		// sets no order.
		List<Category> list = query(type, " WHERE CATEGORY_NAME = ?", new String[] { name });
		return list.isEmpty() ? null : list.get(0);
	}

	public static void insert(Category category, int type) {
		category.setViewOrder(DbUtils.nextViewOrder(table(type), database, TAG));
		database.execSQL("INSERT INTO " + table(type) + " (CATEGORY_NAME, VIEW_ORDER, DELETE_TSTAMP, REGISTER_TSTAMP, UPDATE_TSTAMP)"
				+ " VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { category.getCategoryName(), category.getViewOrder(), DbUtils.formatTimestamp(category.getDeleteTstamp()) });
		category.setId(DbUtils.lastInsertId(table(type), database, TAG));
	}

	public static void update(Category category, int type) {
		// VIEW_ORDER is left untouched here. Order changes go through reorder.
		database.execSQL("UPDATE " + table(type) + " SET CATEGORY_NAME = ?, DELETE_TSTAMP = ?,"
				+ " UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?",
				new Object[] { category.getCategoryName(), DbUtils.formatTimestamp(category.getDeleteTstamp()), category.getId() });
	}

	/** Callers check first that nothing uses the category. */
	public static void delete(Category category, int type) {
		// Unlike setting DELETE_TSTAMP through update, this removes the row itself.
		DbUtils.deleteById(category.getId(), table(type), database);
	}

	public static void reorder(Category moved, Category replaced, int type) {
		DbUtils.shiftViewOrder(moved, replaced, table(type), database);
	}
}
