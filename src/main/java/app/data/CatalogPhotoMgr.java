/*
 * Reads and writes hair-style catalog rows in the CATALOG_PHOTO table through the shared database
 * inherited from DatabaseHolder, mapping each row to a HairStyle. search builds a filtered query
 * on top of baseSelect and turns each row into an object with fromCursor. register adds a row at
 * the end of the view order and returns its id. changeViewOrder shifts the rows between two
 * positions and then saves the moved style through update, so update must write every column, view
 * order included. Flags and timestamps are stored as text and converted through DbUtils in both
 * directions.
 */
package app.data;

import android.database.Cursor;

import app.support.DebugLog;
import au.com.alrirex.db.entity.HairStyle;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CatalogPhotoMgr.
 */
public class CatalogPhotoMgr extends DatabaseHolder {

    /**
     * Log tag passed to every DebugLog call in this class.
     */
    private static final String TAG = "CatalogPhotoMgr";

    /** The base select. */
    private static String baseSelect = "SELECT " + "_ID," + "VIEW_ORDER,"
	    + "PHOTO1," + "PHOTO2," + "PHOTO3," + "MEMO, " + "MENS_FLG,"
	    + "LADIES_FLG," + "SHORT_FLG," + "MEDIUM_FLG," + "LONG_FLG,"
	    + "PERMANENT_FLG," + "STRAIGHT_FLG," + "COLOR_FLG,"
	    + "EASY_STYLING_FLG," + "WEDDING_FLG," + "REGISTER_TSTAMP,"
	    + "UPDATE_TSTAMP " + " FROM CATALOG_PHOTO " + " WHERE DELETE_TSTAMP IS NULL "
	    + " AND PHOTO1 IS NOT NULL ";

    /**
     * From cursor.
     * 
     * @param cursor
     *            the cursor
     * @return the hair style
     */
    private static HairStyle fromCursor(Cursor cursor) {
	// Columns are looked up by name, so the cursor must come from a query built on baseSelect, or
	// any query that selects the same columns.
	HairStyle style = new HairStyle();
	style.setId(new Integer(cursor.getInt(cursor.getColumnIndex("_ID"))));
	style.setPhoto1(cursor.getString(cursor.getColumnIndex("PHOTO1")));
	style.setPhoto2(cursor.getString(cursor.getColumnIndex("PHOTO2")));
	style.setPhoto3(cursor.getString(cursor.getColumnIndex("PHOTO3")));
	// VIEW_ORDER is read as text and converted by StringUtil.parseIntegerString into the Integer
	// that changeViewOrder checks for null before reordering.
	style.setViewOrder(StringUtil.parseIntegerString(cursor
		.getString(cursor.getColumnIndex("VIEW_ORDER"))));
	style.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
	// Each of the ten *_FLG columns is stored as text and becomes a boolean through
	// DbUtils.parseFlag. register and update write them back with DbUtils.flagToString.
	style.setMensFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("MENS_FLG"))));
	style.setLadiesFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("LADIES_FLG"))));
	style.setShortFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("SHORT_FLG"))));
	style.setMediumFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("MEDIUM_FLG"))));
	style.setLongFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("LONG_FLG"))));
	style.setPermanentFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("PERMANENT_FLG"))));
	style.setStraightFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("STRAIGHT_FLG"))));
	style.setColorFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("COLOR_FLG"))));
	style.setEasyToStyleFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("EASY_STYLING_FLG"))));
	style.setWeddingFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("WEDDING_FLG"))));
	style.setRegisterTstamp(DbUtils.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("REGISTER_TSTAMP"))));
	style.setUpdateTstamp(DbUtils.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("UPDATE_TSTAMP"))));

	return style;

    }

    /**
     * Change view order.
     * 
     * @param moved
     *            the moved photo
     * @param replaced
     *            the photo whose position it takes
     */
    public static void changeViewOrder(HairStyle moved, HairStyle replaced) {

	// Reordering needs both positions. If either one is null, nothing is written and the only
	// effect is a debug log line.
	if (moved.getViewOrder() != null && replaced.getViewOrder() != null) {
	    // Moving up the list (to a smaller order), e.g. moved 5 and replaced 2: the live rows at
	    // 2, 3 and 4 become 3, 4 and 5, which frees position 2 for the moved row. The bounds are
	    // Integer values joined into the SQL text.
	    if (moved.getViewOrder() > replaced.getViewOrder()) {
		String sql = "update catalog_photo set "
			+ " view_order = view_order + 1 " 
			+ " where VIEW_ORDER < "
			+ moved.getViewOrder() 
			+ " AND VIEW_ORDER >= "
			+ replaced.getViewOrder() 
			+ " AND DELETE_TSTAMP IS NULL";
				
		DebugLog.logDebug(TAG, sql);
		database.execSQL(sql);
	    } else {
		// Moving down (or to the same order), e.g. moved 2 and replaced 5: the live rows at 3, 4
		// and 5 become 2, 3 and 4, which frees position 5. If both orders are equal, the range is
		// empty and no other row changes.
		String sql = "update catalog_photo set "
			+ " view_order = view_order -1 " 
			+ " where VIEW_ORDER > "
			+ moved.getViewOrder()
			+ " AND VIEW_ORDER <= "
			+ replaced.getViewOrder()
			+ " AND DELETE_TSTAMP IS NULL";
				
		DebugLog.logDebug(TAG, sql);
		database.execSQL(sql);

	    }
				DebugLog.logDebug(TAG, "updating view order " + moved.getViewOrder()
	    	+ " -> " + replaced.getViewOrder());
	    // The moved row is written last and alone. Because it goes through update, every other
	    // field on the moved object is also saved and UPDATE_TSTAMP is refreshed.
	    moved.setViewOrder(replaced.getViewOrder());
	    update(moved);

	} else {

	    DebugLog.logDebug(TAG, "View Order NULL, can not change order ");
	}
	
    }

    /**
     * Delete.
     * 
     * @param catalogPhoto
     *            the catalog photo
     */
    public static void delete(HairStyle catalogPhoto) {
	// Removes the row outright rather than setting DELETE_TSTAMP. The id must be non-null, or
	// toString throws before any SQL runs.
	database.execSQL("DELETE FROM CATALOG_PHOTO WHERE _ID = ? ",
		new String[] { catalogPhoto.getId().toString() });

	DebugLog.logDebug(TAG, "catalog photo updated : " + catalogPhoto.getId());

    }

    /**
     * Gets the next view order.
     * 
     * @return the next view order
     */
    private static int nextViewOrder() {
	// get max view order
	String sql = "SELECT MAX(VIEW_ORDER) FROM CATALOG_PHOTO ";

	DebugLog.logDebug(TAG, sql);

	// The next order is one more than the largest VIEW_ORDER in the table, counting soft-deleted
	// rows too. For example, a maximum of 7 gives 8.
	Cursor cursor = database.rawQuery(sql, null);
	if (cursor.getCount() == 0) {
	    return 1;
	} else {
	    cursor.moveToFirst();
	    int maxViewOrder = cursor.getInt(0);
	    cursor.close();
	    return maxViewOrder + 1;
	}

    }

    /**
     * Count.
     * 
     * @return the int
     */
    public static int count() {
	// The row count comes from DbUtils.countRows for this table. No filter is added here.
	return DbUtils.countRows("CATALOG_PHOTO", database);
    }

    /**
     * Register.
     * 
     * @param style
     *            the style
     * @return the int
     */
    public static int register(HairStyle style) {

	// Fifteen placeholders are bound: the view order from nextViewOrder, three photo paths, the
	// memo and ten flags. Both timestamps come from SQLite's local clock.
	database.execSQL(
			"insert into catalog_photo (VIEW_ORDER,PHOTO1,PHOTO2,PHOTO3,MEMO, MENS_FLG,LADIES_FLG,"
		+ "SHORT_FLG,MEDIUM_FLG,LONG_FLG,PERMANENT_FLG,STRAIGHT_FLG,COLOR_FLG,EASY_STYLING_FLG,WEDDING_FLG,REGISTER_TSTAMP,UPDATE_TSTAMP )"
		+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'),datetime('now', 'localtime'))",
		new String[] { Integer.toString(nextViewOrder()),
				style.getPhoto1(), style.getPhoto2(),
				style.getPhoto3(), style.getMemo(),
				DbUtils.flagToString(style.isMensFlg()),
				DbUtils.flagToString(style.isLadiesFlg()),
				DbUtils.flagToString(style.isShortFlg()),
				DbUtils.flagToString(style.isMediumFlg()),
				DbUtils.flagToString(style.isLongFlg()),
				DbUtils.flagToString(style.isPermanentFlg()),
				DbUtils.flagToString(style.isStraightFlg()),
				DbUtils.flagToString(style.isColorFlg()),
				DbUtils.flagToString(style.isEasyToStyleFlg()),
				DbUtils.flagToString(style.isWeddingFlg()) });

	// The returned id is read back as the largest _ID in the table after the insert, so the result
	// depends on the new row having the highest id.
	Cursor cursor = database.rawQuery(
		"SELECT MAX(_ID) FROM CATALOG_PHOTO", null);
	cursor.moveToFirst();
	int id = cursor.getInt(0);
	DebugLog.logDebug(TAG, "catalog photo registered : " + id);

	cursor.close();
	return id;
    }

    /**
     * List photo paths.
     * 
     * @return the list
     */
    public static List<String> listPhotoPaths() {
	// Reads every row, with no DELETE_TSTAMP filter and no order. Each row adds up to three paths,
	// and null columns are skipped. For example, a row (a, null, c) adds a and then c.
	Cursor cursor = database.rawQuery(
		"SELECT "
			+ "PHOTO1, PHOTO2, PHOTO3" + " from CATALOG_PHOTO ", null);
	List<String> list = new ArrayList<String>();

	// For an empty result, moveToFirst leaves the cursor after the last row, so the loop does not
	// run and an empty list is returned.
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
	    if (cursor.getString(0) != null) {
		list.add(cursor.getString(0));
	    }
	    if (cursor.getString(1) != null) {
		list.add(cursor.getString(1));
	    }
	    if (cursor.getString(2) != null) {
		list.add(cursor.getString(2));
	    }
	    cursor.moveToNext();
	}
	cursor.close();

	return list;
    }

    /**
     * Search.
     * 
     * @param search
     *            the search
     * @return the list
     */
    public static List<HairStyle> search(HairStyle search) {
	StringBuffer sbf = new StringBuffer();

	if (search != null) {

	    StringBuffer gender = new StringBuffer();
	    // Gender matches either flag when both are set, only the chosen flag when one is set, and
	    // adds no clause when neither is set.
	    if (search.isLadiesFlg() && search.isMensFlg()) {
		gender.append(" and  ( LADIES_FLG = '1' or MENS_FLG = '1' ) ");
	    } else if (search.isMensFlg()) {
		gender.append(" and MENS_FLG = '1' ");
	    } else if (search.isLadiesFlg()) {
		gender.append(" and LADIES_FLG = '1' ");
	    }

	    // Length flags are ORed inside one parenthesised group that is ANDed with the rest. Short
	    // and long together give " and ( SHORT_FLG = '1'  or LONG_FLG = '1'  ) ". The closing
	    // parenthesis is added only when the group was opened.
	    StringBuffer length = new StringBuffer();
	    if (search.isShortFlg()) {
		length.append(" and ( SHORT_FLG = '1' ");
	    }
	    if (search.isMediumFlg()) {
		if (length.length() != 0) {
		    length.append(" or MEDIUM_FLG = '1' ");
		} else {
		    length.append(" and ( MEDIUM_FLG = '1' ");
		}
	    }
	    if (search.isLongFlg()) {
		if (length.length() != 0) {
		    length.append(" or LONG_FLG = '1' ");
		} else {
		    length.append(" and ( LONG_FLG = '1' ");
		}
	    }
	    if (length.length() != 0) {
		length.append(" ) ");
	    }

	    // Each feature flag adds its own AND clause, so a style must have every requested feature.
	    StringBuffer features = new StringBuffer();
	    if (search.isColorFlg()) {
		features.append(" and COLOR_FLG = '1' ");
	    }
	    if (search.isPermanentFlg()) {
		features.append(" and PERMANENT_FLG = '1' ");
	    }
	    if (search.isStraightFlg()) {
		features.append(" and STRAIGHT_FLG = '1' ");
	    }
	    if (search.isEasyToStyleFlg()) {
		features.append(" and EASY_STYLING_FLG = '1' ");
	    }
	    if (search.isWeddingFlg()) {
		features.append(" and WEDDING_FLG = '1' ");
	    }

	    sbf.append(gender);
	    sbf.append(length);
	    sbf.append(features);

	}

	// With a null search, sbf stays empty and every row that baseSelect allows is returned. The
	// highest view order comes first.
	String sql = baseSelect + sbf + " order by view_order desc";

	DebugLog.logDebug(TAG, sql);

	Cursor cursor = database.rawQuery(sql, null);
	List<HairStyle> list = new ArrayList<HairStyle>();
	// Each row becomes a HairStyle through fromCursor, in the order the query returns them.
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
	    HairStyle style = fromCursor(cursor);
	    list.add(style);
	    cursor.moveToNext();
	}
	cursor.close();
	DebugLog.logDebug(TAG, "catalog hit size: " + list.size());

	return list;
    }

    /**
     * Update.
     * 
     * @param style
     *            the style
     */
    public static void update(HairStyle style) {
	// Overwrites every editable column of the row with the matching _ID from the object and stamps
	// UPDATE_TSTAMP with SQLite local time. DELETE_TSTAMP and REGISTER_TSTAMP are left untouched.
	// The id must be non-null.
	database.execSQL(
			"UPDATE CATALOG_PHOTO SET VIEW_ORDER = ?, PHOTO1 = ?,PHOTO2 = ?,PHOTO3 = ?," +
					"MEMO = ?, MENS_FLG = ?,LADIES_FLG = ?,SHORT_FLG = ?,MEDIUM_FLG = ?," +
					"LONG_FLG = ?,PERMANENT_FLG = ?, STRAIGHT_FLG = ?, COLOR_FLG = ?," +
					"EASY_STYLING_FLG = ?,WEDDING_FLG = ?,UPDATE_TSTAMP = datetime('now', 'localtime') " +
					"WHERE _ID = ? ",
		new String[] { StringUtil.integerToString(style.getViewOrder()),
				style.getPhoto1(), style.getPhoto2(),
				style.getPhoto3(), style.getMemo(),
				DbUtils.flagToString(style.isMensFlg()),
				DbUtils.flagToString(style.isLadiesFlg()),
				DbUtils.flagToString(style.isShortFlg()),
				DbUtils.flagToString(style.isMediumFlg()),
				DbUtils.flagToString(style.isLongFlg()),
				DbUtils.flagToString(style.isPermanentFlg()),
				DbUtils.flagToString(style.isStraightFlg()),
				DbUtils.flagToString(style.isColorFlg()),
				DbUtils.flagToString(style.isEasyToStyleFlg()),
				DbUtils.flagToString(style.isWeddingFlg()),
				style.getId().toString() });

	DebugLog.logDebug(TAG, "catalog photo updated : " + style.getId());

    }

}
