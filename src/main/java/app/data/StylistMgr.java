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
	// columns used below. Flags and times are stored as text and converted by DbUtil.
	WeeklySchedule stylist = new WeeklySchedule();
	stylist.setId(new Integer(cursor.getInt(cursor.getColumnIndex("_ID"))));
	stylist.setName(cursor.getString(cursor.getColumnIndex("NAME")));
	stylist.setViewOrder(cursor.getInt(cursor.getColumnIndex("VIEW_ORDER")));
	stylist.setMonFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("MON_FLG"))));
	stylist.setTueFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("TUE_FLG"))));
	stylist.setWedFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("WED_FLG"))));
	stylist.setThuFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("THU_FLG"))));
	stylist.setFriFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("FRI_FLG"))));
	stylist.setSatFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("SAT_FLG"))));
	stylist.setSunFlg(DbUtil.parseFlag(cursor.getString(cursor
		.getColumnIndex("SUN_FLG"))));
	stylist.setMonStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("MON_START"))));
	stylist.setMonEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("MON_END"))));
	stylist.setTueStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("TUE_START"))));
	stylist.setTueEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("TUE_END"))));
	stylist.setWedStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("WED_START"))));
	stylist.setWedEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("WED_END"))));
	stylist.setThuStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("THU_START"))));
	stylist.setThuEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("THU_END"))));
	stylist.setFriStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("FRI_START"))));
	stylist.setFriEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("FRI_END"))));
	stylist.setSatStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("SAT_START"))));
	stylist.setSatEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("SAT_END"))));
	stylist.setSunStart(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("SUN_START"))));
	stylist.setSunEnd(DbUtil.parseTime(cursor.getString(cursor
		.getColumnIndex("SUN_END"))));
	stylist.setRegisterTstamp(DbUtil.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("REGISTER_TSTAMP"))));
	stylist.setUpdateTstamp(DbUtil.parseTimestamp(cursor.getString(cursor
		.getColumnIndex("UPDATE_TSTAMP"))));
	stylist.setDeleteTstamp(DbUtil.parseTimestamp(cursor.getString(cursor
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
	// DbUtil renumbers the rows between the two stylists. Listeners are notified only after the
	// new order is in the table.
	DbUtil.shiftViewOrder(movedStylist, replacedStylist, TABLE, database);

	ServiceRepository.notifyDataChanged();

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
	// The row is removed outright, so it drops out of listAll as well, unlike a stylist hidden by
	// a DELETE_TSTAMP. The log uses the in-memory object, which still holds the name and id.
	ServiceRepository.notifyDataChanged();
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
	// Of the 23 placeholders, one is the name, one the view order, seven the day flags and
	// fourteen the start and end times, and the array must keep that order. The view order always
	// comes from nextViewOrder, so any order set on the object is ignored. Both timestamps are set
	// by SQLite in local time.
	database.execSQL(
			"INSERT INTO "
		+ TABLE
		+ "(NAME , VIEW_ORDER , MON_FLG ,TUE_FLG ,WED_FLG ,THU_FLG ,FRI_FLG ,"
		+ "SAT_FLG ,SUN_FLG ,MON_START ,MON_END ,TUE_START ,TUE_END ,WED_START ,WED_END ,THU_START ,THU_END ,"
		+ "FRI_START ,FRI_END ,SAT_START ,SAT_END ,SUN_START ,SUN_END ,UPDATE_TSTAMP,REGISTER_TSTAMP)"
		+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, "
		+ "datetime('now', 'localtime'), datetime('now', 'localtime'))",
		new String[] { stylist.getName(),
				StringUtil.integerToString(DbUtil.nextViewOrder(TABLE,
						database, "StylistMgr")),
				DbUtil.flagToString(stylist.isMonFlg()),
				DbUtil.flagToString(stylist.isTueFlg()),
				DbUtil.flagToString(stylist.isWedFlg()),
				DbUtil.flagToString(stylist.isThuFlg()),
				DbUtil.flagToString(stylist.isFriFlg()),
				DbUtil.flagToString(stylist.isSatFlg()),
				DbUtil.flagToString(stylist.isSunFlg()),
				DbUtil.timeToString(stylist.getMonStart()),
				DbUtil.timeToString(stylist.getMonEnd()),
				DbUtil.timeToString(stylist.getTueStart()),
				DbUtil.timeToString(stylist.getTueEnd()),
				DbUtil.timeToString(stylist.getWedStart()),
				DbUtil.timeToString(stylist.getWedEnd()),
				DbUtil.timeToString(stylist.getThuStart()),
				DbUtil.timeToString(stylist.getThuEnd()),
				DbUtil.timeToString(stylist.getFriStart()),
				DbUtil.timeToString(stylist.getFriEnd()),
				DbUtil.timeToString(stylist.getSatStart()),
				DbUtil.timeToString(stylist.getSatEnd()),
				DbUtil.timeToString(stylist.getSunStart()),
				DbUtil.timeToString(stylist.getSunEnd())});

	ServiceRepository.notifyDataChanged();

	// The new id is written back to the object passed in, so the caller can use it once register
	// returns.
	stylist.setId(DbUtil.lastInsertId(TABLE, database));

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
	// Returns null when no row has this id.
	Cursor cursor = DbUtil.queryCursor(
		 " select _id,  name,  VIEW_ORDER, MON_FLG,TUE_FLG,WED_FLG,THU_FLG,FRI_FLG,SAT_FLG,SUN_FLG,"
		+ " MON_START, MON_END, TUE_START, TUE_END, WED_START, WED_END, THU_START, THU_END, FRI_START, FRI_END, SAT_START, SAT_END, "
		+ "SUN_START, SUN_END,register_tstamp, update_tstamp, delete_tstamp  from stylist  where _ID = ? ",
		id, database, TAG);
	try {

	    if (cursor.moveToFirst()) {
		WeeklySchedule cus = fromCursor(cursor);
		return cus;
	    }
	    return null;

	} finally {

	    // The finally block closes the cursor on both the found and the not-found paths.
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
	// Only rows without a DELETE_TSTAMP, in ascending view order. On an empty result moveToFirst
	// leaves the cursor after the last row, so the loop is skipped and an empty list is returned.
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
	// Same as listActive, but rows that have a DELETE_TSTAMP are returned too.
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
	// Unlike register, the view order comes from the object, so it must not be null, and neither
	// may the id. DELETE_TSTAMP is also taken from the object, so setting it and calling update
	// hides the stylist from listActive. The array holds 25 values: the 23 used by register, then
	// the delete timestamp, then the id.
	database.execSQL("UPDATE "
		+ TABLE
		+ " SET NAME = ?, VIEW_ORDER = ?, MON_FLG = ?,TUE_FLG = ?,WED_FLG = ?,THU_FLG = ?,FRI_FLG = ?," +
				"SAT_FLG = ?,SUN_FLG = ?,MON_START = ?,MON_END = ?,TUE_START = ?,TUE_END = ?,WED_START = ?,WED_END = ?," +
				"THU_START = ?,THU_END = ?,FRI_START = ?,FRI_END = ?,SAT_START = ?,SAT_END = ?,SUN_START = ?,SUN_END = ?," +
				"UPDATE_TSTAMP = datetime('now', 'localtime'), DELETE_TSTAMP = ?  WHERE _ID =?",
		new String[] { stylist.getName(), stylist.getViewOrder().toString(),
				DbUtil.flagToString(stylist.isMonFlg()),
				DbUtil.flagToString(stylist.isTueFlg()),
				DbUtil.flagToString(stylist.isWedFlg()),
				DbUtil.flagToString(stylist.isThuFlg()),
				DbUtil.flagToString(stylist.isFriFlg()),
				DbUtil.flagToString(stylist.isSatFlg()),
				DbUtil.flagToString(stylist.isSunFlg()),
				DbUtil.timeToString(stylist.getMonStart()),
				DbUtil.timeToString(stylist.getMonEnd()),
				DbUtil.timeToString(stylist.getTueStart()),
				DbUtil.timeToString(stylist.getTueEnd()),
				DbUtil.timeToString(stylist.getWedStart()),
				DbUtil.timeToString(stylist.getWedEnd()),
				DbUtil.timeToString(stylist.getThuStart()),
				DbUtil.timeToString(stylist.getThuEnd()),
				DbUtil.timeToString(stylist.getFriStart()),
				DbUtil.timeToString(stylist.getFriEnd()),
				DbUtil.timeToString(stylist.getSatStart()),
				DbUtil.timeToString(stylist.getSatEnd()),
				DbUtil.timeToString(stylist.getSunStart()),
				DbUtil.timeToString(stylist.getSunEnd()),

				DbUtil.timestampToString(stylist.getDeleteTstamp()),
				stylist.getId().toString() 
				});
	ServiceRepository.notifyDataChanged();
	DebugLog.logDebug(TAG,
		"Stylist updated : " + stylist.getName() + " " + stylist.getId());
    }
}
