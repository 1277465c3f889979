/*
 * Reads and writes service menu rows, joining each one to its category so that every menu comes
 * back with a Category object. query is the only read path: it runs the SQL with string arguments,
 * reads columns by their position in SELECT's order and closes the cursor. Insert and update both
 * take their arguments from values. Before inserting, insert asks DbUtils for a view order, and
 * every list is sorted by the menu's VIEW_ORDER, which moveViewOrder changes. A menu with a
 * DELETE_TSTAMP stays in the table and is left out only by listActive; delete removes the row
 * itself.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * SERVICE_MENU_MASTER rows: the service menus, with their SERVICE_MENU_CATEGORY.
 */
public class ProductDao extends DatabaseHolder {

	private static final String TAG = "ProductDao";

	/**
	 * Column names that both tables share are qualified with their table. query reads every column
	 * by position, so index 6 is the menu's VIEW_ORDER and index 15 the category's. The LEFT OUTER
	 * JOIN keeps menus that have no category or whose category row is gone; for those, the
	 * category columns come back null.
	 */
	private static final String SELECT = "SELECT SERVICE_MENU_MASTER._ID, MENU, PRICE, ICON, ICON_COLOR, GENDER_CODE,"
			+ " SERVICE_MENU_MASTER.VIEW_ORDER, CATEGORY_ID, DEFAULT_LENGTH, SHOW_SHORTCUT_FLG, FAVORITE_FLG,"
			+ " SERVICE_MENU_MASTER.REGISTER_TSTAMP, SERVICE_MENU_MASTER.UPDATE_TSTAMP, SERVICE_MENU_MASTER.DELETE_TSTAMP,"
			+ " SERVICE_MENU_CATEGORY.CATEGORY_NAME, SERVICE_MENU_CATEGORY.VIEW_ORDER FROM SERVICE_MENU_MASTER"
			+ " LEFT OUTER JOIN SERVICE_MENU_CATEGORY ON SERVICE_MENU_CATEGORY._ID = CATEGORY_ID ";

	private static final String ORDER = " ORDER BY SERVICE_MENU_MASTER.VIEW_ORDER";

	private static List<ServiceMenuMaster> query(String sql, String[] args) {
		Cursor c = DbUtils.queryWithArgs(sql, args, database, TAG);
		List<ServiceMenuMaster> list = new ArrayList<ServiceMenuMaster>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ServiceMenuMaster m = new ServiceMenuMaster();
			// These indexes follow SELECT's column order, so adding or moving a column there
			// shifts every index after it.
			m.setId(c.getInt(0));
			m.setMenu(c.getString(1));
			// The isNull checks keep empty numeric columns as null instead of reading a number out
			// of a null column.
			m.setPrice(c.isNull(2) ? null : c.getDouble(2));
			m.setIcon(c.getString(3));
			m.setIconColor(c.isNull(4) ? null : c.getInt(4));
			m.setGenderCode(c.getString(5));
			m.setViewOrder(c.isNull(6) ? null : c.getInt(6));
			m.setCategoryId(c.isNull(7) ? null : c.getInt(7));
			m.setDefaultLength(c.isNull(8) ? null : c.getDouble(8));
			m.setShowShortcut(DbUtils.parseFlag(c.getString(9)));
			m.setFavorite(DbUtils.parseFlag(c.getString(10)));
			m.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(11)));
			m.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(12)));
			m.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(13)));
			// A Category is built only when the menu has a CATEGORY_ID and the join found a name.
			// For example, CATEGORY_ID 5 with no matching category row gives null at index 14 and
			// goes to the else branch.
			if (m.getCategoryId() != null && !c.isNull(14)) {
				Category category = new Category();
				category.setId(m.getCategoryId());
				category.setCategoryName(c.getString(14));
				category.setViewOrder(c.isNull(15) ? null : c.getInt(15));
				m.setCategory(category);
			} else {
				// no category: callers read its (empty) name and id
				m.setCategory(new Category());
			}
			list.add(m);
		}
		c.close();
		return list;
	}

	public static List<ServiceMenuMaster> listAll() {
		// The args are null because this SQL has no placeholders.
		return query(SELECT + ORDER, null);
	}

	public static List<ServiceMenuMaster> listActive() {
		return query(SELECT + " WHERE SERVICE_MENU_MASTER.DELETE_TSTAMP IS NULL" + ORDER, null);
	}

	public static List<ServiceMenuMaster> findByCategoryId(Integer categoryId) {
		// The id is bound as text, because query takes its arguments as strings.
		return query(SELECT + " WHERE CATEGORY_ID = ?" + ORDER, new String[] { String.valueOf(categoryId) });
	}

	/** Null when no menu has this id. */
	public static ServiceMenuMaster getById(Integer id) {
		List<ServiceMenuMaster> list = query(SELECT + " WHERE SERVICE_MENU_MASTER._ID = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The array's order matches the eleven placeholders in insert and update. DELETE_TSTAMP is
	 * written from the object, so update can either mark a menu deleted or clear that mark.
	 */
	private static Object[] values(ServiceMenuMaster m) {
		return new Object[] { m.getMenu(), m.getPrice(), m.getIcon(), m.getIconColor(), m.getGenderCode(), m.getViewOrder(),
				m.getCategoryId(), m.getDefaultLength(), DbUtils.flagToString(m.isShowShortcut()),
				DbUtils.flagToString(m.isFavorite()), DbUtils.formatTimestamp(m.getDeleteTstamp()) };
	}

	public static void insert(ServiceMenuMaster m) {
		// The view order is set on the object before values is built, so the new value reaches the
		// INSERT and the caller's object also holds it.
		m.setViewOrder(DbUtils.nextViewOrder("SERVICE_MENU_MASTER", database, TAG));
		database.execSQL("INSERT INTO SERVICE_MENU_MASTER (MENU, PRICE, ICON, ICON_COLOR, GENDER_CODE, VIEW_ORDER, CATEGORY_ID,"
				+ " DEFAULT_LENGTH, SHOW_SHORTCUT_FLG, FAVORITE_FLG, DELETE_TSTAMP, REGISTER_TSTAMP, UPDATE_TSTAMP)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", values(m));
		m.setId(DbUtils.lastInsertId("SERVICE_MENU_MASTER", database, TAG));
	}

	public static void update(ServiceMenuMaster m) {
		Object[] v = values(m);
		// The id goes into the last slot and is bound to the twelfth placeholder, the one in the
		// WHERE clause.
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		args[v.length] = m.getId();
		database.execSQL("UPDATE SERVICE_MENU_MASTER SET MENU = ?, PRICE = ?, ICON = ?, ICON_COLOR = ?, GENDER_CODE = ?, VIEW_ORDER = ?,"
				+ " CATEGORY_ID = ?, DEFAULT_LENGTH = ?, SHOW_SHORTCUT_FLG = ?, FAVORITE_FLG = ?, DELETE_TSTAMP = ?,"
				+ " UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}

	/**
	 * Removes the row outright. Marking a menu deleted instead means setting its delete timestamp
	 * and calling update.
	 */
	public static void delete(ServiceMenuMaster m) {
		DbUtils.deleteById(m.getId(), "SERVICE_MENU_MASTER", database);
	}

	/**
	 * Reordering is handed to DbUtils.shiftViewOrder with this table's name, and the new order
	 * shows up in the lists sorted by VIEW_ORDER.
	 */
	public static void moveViewOrder(ServiceMenuMaster moved, ServiceMenuMaster replaced) {
		DbUtils.shiftViewOrder(moved, replaced, "SERVICE_MENU_MASTER", database);
	}
}
