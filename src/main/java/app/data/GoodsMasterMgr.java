/*
 * Reads and writes goods rows in GOODS_MASTER for the static database inherited from
 * DatabaseHolder. Every finder appends conditions to one shared joined SELECT and maps each row
 * through fromCursor, so the Goods returned always carries a Category and a RateType built from
 * the same row. Writes bind values as strings converted by StringUtil and DbUtils. A goods row is
 * either removed outright by deleteById or marked deleted through the DELETE_TSTAMP that update
 * writes, which listActive and listWithLoyaltyPoints then filter out.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.StringUtil;

import app.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class GoodsMasterMgr extends DatabaseHolder {
	// goods joined with their category and tax rate; callers append further conditions
	private static final String SQL_SELECT_ALL = " select  GOODS_MASTER._ID, GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, BARCODE, GOODS_MASTER.NAME, PRICE, TAX_RATE_ID,TAX_RATE_2.NAME AS TAX_RATE_NAME,TAX_RATE_2.RATE AS TAX_RATE, STOCK, REPLENISH_POINT, COMMISSION_RATE, MEMO, PHOTO_FILE, CATEGORY_ID, CATEGORY_NAME, GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, LOYALTY_POINT, FAVORITE_FLG,  GOODS_MASTER.UPDATE_TSTAMP, GOODS_MASTER.REGISTER_TSTAMP, GOODS_MASTER.DELETE_TSTAMP  FROM GOODS_MASTER left outer join GOODS_CATEGORY  on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2 WHERE TAX_RATE_ID = TAX_RATE_2._ID ";

	// utility
	private static Goods fromCursor(Cursor cur) {
		// Columns are looked up by name, so the aliases in SQL_SELECT_ALL (GOODS_VIEW_ORDER,
		// CATEGORY_VIEW_ORDER, TAX_RATE_NAME, TAX_RATE) must stay in step with the names read
		// here. Otherwise the two VIEW_ORDER and two NAME columns would clash.
		Goods goods = new Goods();

		// Only GOODS_MASTER._ID is selected, so _ID is always the goods id, never the category or
		// tax rate id.
		goods.setId(cur.getInt(cur.getColumnIndex("_ID")));
		goods.setViewOrder(StringUtil.parseIntegerString(cur.getString(cur.getColumnIndex("GOODS_VIEW_ORDER"))));
		goods.setBarcode(cur.getString(cur.getColumnIndex("BARCODE")));
		goods.setName(cur.getString(cur.getColumnIndex("NAME")));
		goods.setPrice(DbUtils.parseDouble(cur.getString(cur.getColumnIndex("PRICE"))));
		goods.setTaxRateId(cur.getInt(cur.getColumnIndex("TAX_RATE_ID")));
		goods.setCommissionRate(DbUtils.parseDouble(cur.getString(cur.getColumnIndex("COMMISSION_RATE"))));
		goods.setStock(StringUtil.parseIntegerString(cur.getString(cur.getColumnIndex("STOCK"))));
		goods.setReplenishPoint(StringUtil.parseIntegerString(cur.getString(cur.getColumnIndex("REPLENISH_POINT"))));
		goods.setMemo(cur.getString(cur.getColumnIndex("MEMO")));
		String categoryIdStr = cur.getString(cur.getColumnIndex("CATEGORY_ID"));
		goods.setPhotoFileName(cur.getString(cur.getColumnIndex("PHOTO_FILE")));
		goods.setCategoryId(StringUtil.parseIntegerString(categoryIdStr));
		goods.setLoyaltyPoint(StringUtil.parseIntegerString(cur.getString(cur.getColumnIndex("LOYALTY_POINT"))));
		goods.setFavorite(DbUtils.parseFlag(cur.getString(cur.getColumnIndex("FAVORITE_FLG"))));
		goods.setRegisterTstamp(DbUtils.parseTimestamp(cur.getString(cur.getColumnIndex("REGISTER_TSTAMP"))));
		goods.setUpdateTstamp(DbUtils.parseTimestamp(cur.getString(cur.getColumnIndex("UPDATE_TSTAMP"))));
		goods.setDeleteTstamp(DbUtils.parseTimestamp(cur.getString(cur.getColumnIndex("DELETE_TSTAMP"))));
		// A Category is built even when the left outer join found no category row; its name and
		// view order are then whatever the parsers make of null columns.
		Category category = new Category();
		category.setId(goods.getCategoryId());
		category.setCategoryName(cur.getString(cur.getColumnIndex("CATEGORY_NAME")));
		category.setViewOrder(StringUtil.parseIntegerString(cur.getString(cur.getColumnIndex("CATEGORY_VIEW_ORDER"))));
		goods.setCategory(category);
		RateType taxRate = new RateType();
		taxRate.setId(goods.getTaxRateId());
		taxRate.setName(cur.getString(cur.getColumnIndex("TAX_RATE_NAME")));
		// The tax rate is read directly as a double, unlike PRICE and COMMISSION_RATE, which are
		// parsed from strings.
		taxRate.setRate(cur.getDouble(cur.getColumnIndex("TAX_RATE")));
		goods.setTaxRate(taxRate);

		return goods;
	}

	// ===========================================
	// Basic Operation
	// ===========================================
	public static void insert(Goods goods) {
		// debug
		DebugLog.logDebug("GoodsMasterMgr", "insert : " + StringUtil.integerToString(goods.getCategoryId()));
		// The view order is fetched before the INSERT so the new row takes the next position in
		// the list order.
		goods.setViewOrder(DbUtils.nextViewOrder("GOODS_MASTER", database, "GoodsMasterMgr"));
		// REGISTER_TSTAMP and UPDATE_TSTAMP come from SQLite's local clock, not from the Goods
		// object; DELETE_TSTAMP is not set here.
		String sql = "INSERT INTO GOODS_MASTER  (  VIEW_ORDER,  BARCODE, NAME, PRICE, TAX_RATE_ID, STOCK, REPLENISH_POINT, COMMISSION_RATE, MEMO, CATEGORY_ID,LOYALTY_POINT,FAVORITE_FLG, PHOTO_FILE, \tUPDATE_TSTAMP, \tREGISTER_TSTAMP )  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))";
		database.execSQL(sql, new String[] { Integer.toString(goods.getViewOrder()), goods.getBarcode(), goods.getName(),
				StringUtil.doubleToString(goods.getPrice()), Integer.toString(goods.getTaxRateId()), StringUtil.integerToString(goods.getStock()),
				StringUtil.integerToString(goods.getReplenishPoint()), StringUtil.doubleToString(goods.getCommissionRate()), goods.getMemo(),
				StringUtil.integerToString(goods.getCategoryId()),StringUtil.integerToString(goods.getLoyaltyPoint()),
				DbUtils.flagToString(goods.isFavorite()), goods.getPhotoFileName()});

		// The generated id is read back after execSQL, so this call must directly follow the
		// insert on the same database.
		goods.setId(DbUtils.lastInsertId("GOODS_MASTER", database, "GoodsMasterMgr"));
	}

	/**
	 * Every editable column is overwritten from the Goods object, including DELETE_TSTAMP, so a
	 * caller marks goods deleted or restores them by setting deleteTstamp and calling this.
	 * REGISTER_TSTAMP is left untouched. getId() must be non-null.
	 */
	public static void update(Goods goods) {
		String sql = "UPDATE GOODS_MASTER SET  VIEW_ORDER = ?,  BARCODE = ?, NAME = ?, PRICE = ?, TAX_RATE_ID = ?, STOCK = ?, REPLENISH_POINT = ?, COMMISSION_RATE = ?, MEMO = ?, CATEGORY_ID = ?,LOYALTY_POINT = ?, FAVORITE_FLG = ?,  PHOTO_FILE = ?, \tUPDATE_TSTAMP = datetime('now', 'localtime'),  \tDELETE_TSTAMP = ? \tWHERE _ID = ? ";
		database.execSQL(
				sql,
				new String[] { StringUtil.integerToString(goods.getViewOrder()), goods.getBarcode(), goods.getName(),
						StringUtil.doubleToString(goods.getPrice()), Integer.toString(goods.getTaxRateId()),
						StringUtil.integerToString(goods.getStock()), StringUtil.integerToString(goods.getReplenishPoint()),
						StringUtil.doubleToString(goods.getCommissionRate()), goods.getMemo(),
						StringUtil.integerToString(goods.getCategoryId()),StringUtil.integerToString(goods.getLoyaltyPoint()),
						DbUtils.flagToString(goods.isFavorite()), goods.getPhotoFileName(),
						DbUtils.formatTimestamp(goods.getDeleteTstamp()),
						goods.getId().toString() });
	}

	public static void deleteById(Integer id) {
		// Removes the row physically, unlike the timestamp-based deletion that update records.
		String sql = "delete from GOODS_MASTER where _id = " + id;
		database.execSQL(sql);
		DebugLog.logDebug("GoodsMasterMgr", "deleted : " + id);
	}

	public static void reorder(Goods target, Goods source) {
		// Moving is delegated to DbUtils, which works on the VIEW_ORDER values of both goods.
		DbUtils.shiftViewOrder(target, source, "GOODS_MASTER", database);
	}

	// =======================================
	// find
	// =======================================
	public static Goods findById(Integer id) {
		// The shared SELECT already ends in a WHERE clause, so extra filters are appended with
		// AND.
		Cursor cur = DbUtils.queryWithArg(SQL_SELECT_ALL + " AND GOODS_MASTER._ID = ? ", id.toString(),
				database, "GoodsMasterMgr");

		try {
			// moveToFirst is false for an empty result, giving null. The finally block closes the
			// cursor on both returns and if fromCursor throws.
			if (cur.moveToFirst()) {
				return fromCursor(cur);
			} else {
				return null;
			}
		} finally {
			cur.close();
		}
	}

	public static List<Goods> findByCategoryId(Integer categoryId) {
		// No DELETE_TSTAMP filter is applied, so goods marked deleted are included.
		Cursor cur = DbUtils.queryWithArg(SQL_SELECT_ALL + " AND CATEGORY_ID = ? ",
				categoryId.toString(), database, "GoodsMasterMgr");

		List<Goods> list = new ArrayList<Goods>();
		try {
		// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
		// an empty list is returned.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(fromCursor(cur));
			cur.moveToNext();
		}
		} finally {
			cur.close();
		}
		DebugLog.logDebug("GoodsMasterMgr", "GoodsMaster List : " + list.size());
		return list;
	}

	public static List<Goods> findByTaxRateId(Integer taxRateId) {
		// Rows are sorted by category order first, then by goods order within a category.
		String sql = SQL_SELECT_ALL + " AND TAX_RATE_ID = ? order by GOODS_CATEGORY.VIEW_ORDER, GOODS_MASTER.VIEW_ORDER asc";
		DebugLog.logDebug("GoodsMasterMgr", sql);
		Cursor cur = DbUtils.queryWithArg(SQL_SELECT_ALL + " AND TAX_RATE_ID"
				+ " = ? order by GOODS_CATEGORY.VIEW_ORDER, GOODS_MASTER.VIEW_ORDER asc", taxRateId, database,
				"GoodsMasterMgr");

		List<Goods> list = new ArrayList<Goods>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(fromCursor(cur));
			cur.moveToNext();
		}
		cur.close();
		return list;
	}

	public static Goods findByBarcode(String barcode) {
		// An empty or null barcode returns null without querying.
		if (StringUtil.isEmpty(barcode))
			return null;
		Cursor cur = DbUtils.queryWithArg(SQL_SELECT_ALL + " AND BARCODE = ? ",
				barcode, database, "GoodsMasterMgr");
		try {
			// If several goods share a barcode, only the first row returned is mapped.
			if (cur.moveToFirst()) {
				return fromCursor(cur);
			} else {
				return null;
			}
		} finally {
			cur.close();
		}
	}

	public static List<Goods> listActive() {
		DebugLog.logDebug("GoodsMasterMgr", SQL_SELECT_ALL + " AND GOODS_MASTER.delete_tstamp is null order by GOODS_CATEGORY.VIEW_ORDER, "
				+ "GOODS_MASTER.VIEW_ORDER asc");
		// Only goods whose DELETE_TSTAMP is null are listed, in category order then goods order.
		// rawQuery gets null arguments because the SQL has no placeholders.
		Cursor cur = database.rawQuery(SQL_SELECT_ALL + " AND GOODS_MASTER.delete_tstamp is null order by GOODS_CATEGORY.VIEW_ORDER, "
				+ "GOODS_MASTER.VIEW_ORDER asc", null);

		List<Goods> list = new ArrayList<Goods>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(fromCursor(cur));
			cur.moveToNext();
		}
		cur.close();
		return list;
	}

	public static List<Goods> listAll() {
		DebugLog.logDebug("GoodsMasterMgr", SQL_SELECT_ALL + " order by GOODS_CATEGORY.VIEW_ORDER, "
				+ "GOODS_MASTER.VIEW_ORDER asc");
		// Includes goods marked deleted, using the same category-then-goods ordering as
		// listActive.
		Cursor cur = database.rawQuery(SQL_SELECT_ALL + " order by GOODS_CATEGORY.VIEW_ORDER, "
				+ "GOODS_MASTER.VIEW_ORDER asc", null);

		List<Goods> list = new ArrayList<Goods>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(fromCursor(cur));
			cur.moveToNext();
		}

		cur.close();
		return list;
	}
	/**
	 * @return a list of non-deleted goods with a positive loyalty point, ordered by loyalty point.
	 */
	public static List<Goods> listWithLoyaltyPoints() {
		String sql = SQL_SELECT_ALL + " AND LOYALTY_POINT"
				+ " IS NOT NULL AND LOYALTY_POINT > 0"
				+ " AND GOODS_MASTER.DELETE_TSTAMP IS NULL"
				+ " ORDER BY LOYALTY_POINT ASC" ;
		DebugLog.logDebug("GoodsMasterMgr", sql);
		// The condition values are fixed in the SQL, so there are no bind arguments.
		Cursor cur = database.rawQuery(sql, null);
		
		List<Goods> list = new ArrayList<Goods>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(fromCursor(cur));
			cur.moveToNext();
		}
		
		cur.close();
		return list;
	}
	
}
