/*
 * Keeps stylist rows in the STYLIST table and maps them to WeeklySchedule objects. Each row holds
 * a name, a view order, a working flag for each weekday and a start and end time for each day.
 * Reads go through fromCursor, so every query selects the same full column list. All four write
 * methods (moveViewOrder, delete, register, update) call ServiceRepository.refresh after their SQL
 * has run. A stylist is soft-deleted by giving it a delete timestamp and saving it with update,
 * which hides it from listActive but keeps it in listAll and findById. delete removes the row
 * outright.
 */
package app.data;

import android.database.Cursor;

import app.support.DebugLog;
import app.support.ServiceRepository;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class StylistMgr.
 */
public class StylistMgr extends DatabaseHolder {

    /** The Constant TABLE. */
    private static final String TABLE = "STYLIST";

    /**
     * Log tag for this class. It is also passed to the DbUtils helpers that take a tag.
     */
    private static final String TAG = "StylistMgr";

    /**
     * From cursor.
     * 
     * @param cursor
     *            the cursor
     * @return the weekly schedule
     */
    private static WeeklySchedule fromCursor(Cursor cursor) {
	// Columns are read by name, so every query that feeds this method must select all of the
	// columns used below. Flags and times are stored as text and converted by DbUtils.
	WeeklySchedule stylist = new WeeklySchedule();
	stylist.setId(new Integer(cursor.getInt(cursor.getColumnIndex("_ID"))));
	stylist.setName(cursor.getString(cursor.getColumnIndex("NAME")));
	// Unlike the catalog mapper, VIEW_ORDER is read directly with getInt rather than parsed from
	// text.
	stylist.setViewOrder(cursor.getInt(cursor.getColumnIndex("VIEW_ORDER")));
	stylist.setMonFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("MON_FLG"))));
	stylist.setTueFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("TUE_FLG"))));
	stylist.setWedFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("WED_FLG"))));
	stylist.setThuFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("THU_FLG"))));
	stylist.setFriFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("FRI_FLG"))));
	stylist.setSatFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("SAT_FLG"))));
	stylist.setSunFlg(DbUtils.parseFlag(cursor.getString(cursor
		.getColumnIndex("SUN_FLG"))));
	stylist.setMonStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("MON_START"))));
	stylist.setMonEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("MON_END"))));
	stylist.setTueStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("TUE_START"))));
	stylist.setTueEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("TUE_END"))));
	stylist.setWedStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("WED_START"))));
	stylist.setWedEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("WED_END"))));
	stylist.setThuStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("THU_START"))));
	stylist.setThuEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("THU_END"))));
	stylist.setFriStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("FRI_START"))));
	stylist.setFriEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("FRI_END"))));
	stylist.setSatStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("SAT_START"))));
	stylist.setSatEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("SAT_END"))));
	stylist.setSunStart(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("SUN_START"))));
	stylist.setSunEnd(DbUtils.parseTime(cursor.getString(cursor
		.getColumnIndex("SUN_END"))));
	stylist.setRegisterTstamp(DbUtils.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("REGISTER_TSTAMP"))));
	stylist.setUpdateTstamp(DbUtils.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("UPDATE_TSTAMP"))));
	// DELETE_TSTAMP is mapped as well, so objects loaded by listAll or findById carry their
	// soft-delete state. update then writes it back unchanged.
	stylist.setDeleteTstamp(DbUtils.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("DELETE_TSTAMP"))));

	return stylist;
    }

    /**
     * move view order.
     * 
     * @param movedStylist
     *            the moved stylist
     * @param replacedStylist
     *            the replaced stylist
     */
    public static void moveViewOrder(WeeklySchedule movedStylist,
	    WeeklySchedule replacedStylist) {
	// Reordering is handed to DbUtils.shiftViewOrder with both stylists, the table name and the
	// shared database. Only the refresh below is done here.
	DbUtils.shiftViewOrder(movedStylist, replacedStylist, TABLE, database);

	ServiceRepository.refresh();

    }

    /**
     * Deletes a stylist.
     * 
     * @param stylist
     *            the stylist
     */
    public static void delete(WeeklySchedule stylist) {
	// hard delete
	database.execSQL(
		"DELETE FROM STYLIST WHERE _ID =?",
		new String[] { stylist.getId().toString() });
	// The refresh runs after the row is gone and before the log line.
	ServiceRepository.refresh();
	DebugLog.logDebug(TAG,
		"Stylist deleted : " + stylist.getName() + " " + stylist.getId());
    }

    /**
     * Register a Stylist.
     * 
     * @param stylist
     *            the stylist
     */
    public static void register(WeeklySchedule stylist) {
	// Twenty-three placeholders are bound: the name, the next view order from DbUtils, seven day
	// flags and fourteen start and end times. Both timestamps come from SQLite local time.
	database.execSQL(
			"INSERT INTO "
		+ TABLE
		+ "(NAME , VIEW_ORDER , MON_FLG ,TUE_FLG ,WED_FLG ,THU_FLG ,FRI_FLG ,"
		+ "SAT_FLG ,SUN_FLG ,MON_START ,MON_END ,TUE_START ,TUE_END ,WED_START ,WED_END ,THU_START ,THU_END ,"
		+ "FRI_START ,FRI_END ,SAT_START ,SAT_END ,SUN_START ,SUN_END ,UPDATE_TSTAMP,REGISTER_TSTAMP)"
		+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, "
		+ "datetime('now', 'localtime'), datetime('now', 'localtime'))",
		new String[] { stylist.getName(),
				StringUtil.integerToString(DbUtils.nextViewOrder(TABLE,
						database, "StylistMgr")),
				DbUtils.flagToString(stylist.isMonFlg()),
				DbUtils.flagToString(stylist.isTueFlg()),
				DbUtils.flagToString(stylist.isWedFlg()),
				DbUtils.flagToString(stylist.isThuFlg()),
				DbUtils.flagToString(stylist.isFriFlg()),
				DbUtils.flagToString(stylist.isSatFlg()),
				DbUtils.flagToString(stylist.isSunFlg()),
				DbUtils.timeToString(stylist.getMonStart()),
				DbUtils.timeToString(stylist.getMonEnd()),
				DbUtils.timeToString(stylist.getTueStart()),
				DbUtils.timeToString(stylist.getTueEnd()),
				DbUtils.timeToString(stylist.getWedStart()),
				DbUtils.timeToString(stylist.getWedEnd()),
				DbUtils.timeToString(stylist.getThuStart()),
				DbUtils.timeToString(stylist.getThuEnd()),
				DbUtils.timeToString(stylist.getFriStart()),
				DbUtils.timeToString(stylist.getFriEnd()),
				DbUtils.timeToString(stylist.getSatStart()),
				DbUtils.timeToString(stylist.getSatEnd()),
				DbUtils.timeToString(stylist.getSunStart()),
				DbUtils.timeToString(stylist.getSunEnd())});

	ServiceRepository.refresh();

	// The new id is set on the passed object after the insert and the refresh, so callers can read
	// getId once this method returns.
	stylist.setId(DbUtils.lastInsertId(TABLE, database, TAG));

	DebugLog.logDebugFormatted(TAG, "Stylist registered : %s %d",
		stylist.getName(), stylist.getId());
    }

    /**
     * Find by id.
     * 
     * @param id
     *            the id
     * @return the weekly schedule
     */
    public static WeeklySchedule findById(Integer id) {
	// Selects the full column list that fromCursor needs and binds the id as the single argument.
	Cursor cursor = DbUtils.queryWithArg(
		 " select _id,  name,  VIEW_ORDER, MON_FLG,TUE_FLG,WED_FLG,THU_FLG,FRI_FLG,SAT_FLG,SUN_FLG,"
		+ " MON_START, MON_END, TUE_START, TUE_END, WED_START, WED_END, THU_START, THU_END, FRI_START, FRI_END, SAT_START, SAT_END, "
		+ "SUN_START, SUN_END,register_tstamp, update_tstamp, delete_tstamp  from stylist  where _ID = ? ",
		id, database, TAG);
	try {

	    // No matching row gives null rather than an exception.
	    if (cursor.moveToFirst()) {
		return fromCursor(cursor);
	    }
	    return null;

	} finally {

	    // The finally block closes the cursor on both return paths. The mapped object is built
	    // before the close.
	    if (cursor != null) {
		cursor.close();
	    }
	}
    }

    /**
     * List active stylist.
     * 
     * @return the list
     */
    public static List<WeeklySchedule> listActive() {
	// Only stylists without a DELETE_TSTAMP are returned, lowest view order first. An empty result
	// gives an empty list because the loop never runs.
	Cursor cursor = database
		.rawQuery(
				 " select _id,  name,  VIEW_ORDER, MON_FLG,TUE_FLG,WED_FLG,THU_FLG,FRI_FLG,SAT_FLG,SUN_FLG,"
			+ " MON_START, MON_END, TUE_START, TUE_END, WED_START, WED_END, THU_START, THU_END, FRI_START, FRI_END, SAT_START, SAT_END, "
			+ "SUN_START, SUN_END,register_tstamp, update_tstamp, delete_tstamp "
			+ " from stylist "
			+ " where delete_tstamp is null"
			+ " order by VIEW_ORDER asc", null);
	List<WeeklySchedule> list = new ArrayList<WeeklySchedule>();
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
	    WeeklySchedule stylist = fromCursor(cursor);
	    list.add(stylist);
	    cursor.moveToNext();
	}
	cursor.close();
	DebugLog.logDebug(TAG, "stylist list size " + list.size());
	return list;
    }

    /**
     * List all stylist.
     * 
     * @return the list
     */
    public static List<WeeklySchedule> listAll() {
	// Same column list and order as listActive but with no delete filter, so soft-deleted stylists
	// are included.
	Cursor cursor = database
		.rawQuery(
				" select _id,  name,  VIEW_ORDER, MON_FLG,TUE_FLG,WED_FLG,THU_FLG,FRI_FLG,SAT_FLG,SUN_FLG,"
			+ " MON_START, MON_END, TUE_START, TUE_END, WED_START, WED_END, THU_START, THU_END, FRI_START, FRI_END, SAT_START, SAT_END, "
			+ "SUN_START, SUN_END,register_tstamp, update_tstamp, delete_tstamp "
			+ " from stylist " + " order by VIEW_ORDER asc", null);
	List<WeeklySchedule> list = new ArrayList<WeeklySchedule>();
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
	    WeeklySchedule stylist = fromCursor(cursor);
	    list.add(stylist);
	    cursor.moveToNext();
	}
	cursor.close();
	return list;
    }

    /**
     * Update a Stylist.
     * 
     * @param stylist
     *            the stylist
     */
    public static void update(WeeklySchedule stylist) {
	// Rewrites every column of the row with this _ID, including VIEW_ORDER and DELETE_TSTAMP from
	// the object. The same call therefore both edits and soft-deletes a stylist. getViewOrder and
	// getId must be non-null, or toString throws before the SQL runs.
	database.execSQL("UPDATE "
		+ TABLE
		+ " SET NAME = ?, VIEW_ORDER = ?, MON_FLG = ?,TUE_FLG = ?,WED_FLG = ?,THU_FLG = ?,FRI_FLG = ?," +
				"SAT_FLG = ?,SUN_FLG = ?,MON_START = ?,MON_END = ?,TUE_START = ?,TUE_END = ?,WED_START = ?,WED_END = ?," +
				"THU_START = ?,THU_END = ?,FRI_START = ?,FRI_END = ?,SAT_START = ?,SAT_END = ?,SUN_START = ?,SUN_END = ?," +
				"UPDATE_TSTAMP = datetime('now', 'localtime'), DELETE_TSTAMP = ?  WHERE _ID =?",
		new String[] { stylist.getName(), stylist.getViewOrder().toString(),
				DbUtils.flagToString(stylist.isMonFlg()),
				DbUtils.flagToString(stylist.isTueFlg()),
				DbUtils.flagToString(stylist.isWedFlg()),
				DbUtils.flagToString(stylist.isThuFlg()),
				DbUtils.flagToString(stylist.isFriFlg()),
				DbUtils.flagToString(stylist.isSatFlg()),
				DbUtils.flagToString(stylist.isSunFlg()),
				DbUtils.timeToString(stylist.getMonStart()),
				DbUtils.timeToString(stylist.getMonEnd()),
				DbUtils.timeToString(stylist.getTueStart()),
				DbUtils.timeToString(stylist.getTueEnd()),
				DbUtils.timeToString(stylist.getWedStart()),
				DbUtils.timeToString(stylist.getWedEnd()),
				DbUtils.timeToString(stylist.getThuStart()),
				DbUtils.timeToString(stylist.getThuEnd()),
				DbUtils.timeToString(stylist.getFriStart()),
				DbUtils.timeToString(stylist.getFriEnd()),
				DbUtils.timeToString(stylist.getSatStart()),
				DbUtils.timeToString(stylist.getSatEnd()),
				DbUtils.timeToString(stylist.getSunStart()),
				DbUtils.timeToString(stylist.getSunEnd()),

				DbUtils.formatTimestamp(stylist.getDeleteTstamp()),
				stylist.getId().toString() 
				});
	// Refresh runs only after the row has been rewritten.
	ServiceRepository.refresh();
	DebugLog.logDebug(TAG,
		"Stylist updated : " + stylist.getName() + " " + stylist.getId());
    }
}
