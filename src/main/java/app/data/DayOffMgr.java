/*
 * Keeps stylists' days off in the DAY_OFF table, one row for each stylist id and formatted date.
 * Rows are added and removed by that pair, or all rows for a stylist are removed at once. Reads
 * return either every row grouped into a map of stylist id to dates, or one stylist's rows newest
 * first. All calls use the shared static database.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.DebugLog;
import au.com.alrirex.db.entity.StylistDayOff;

public class DayOffMgr extends DatabaseHolder {
	private static StylistDayOff readDayOff(Cursor c) {
		StylistDayOff dayoff = new StylistDayOff();
		dayoff.setStylistId(c.getInt(c.getColumnIndex("STYLIST_ID")));
		dayoff.setOffDate(DbUtils.parseDate(c.getString(c.getColumnIndex("OFF_DATE"))));
		dayoff.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));

		return dayoff;
	}

	/**
	 * load all dayOff list and receive map
	 * stylistId -> list<dayOffList>
	 */
	public static Map<Integer, List<Date>> loadAll() {
		// There is no ORDER BY here, so the dates in each list come in no guaranteed order.
		String sql = " SELECT " + " STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" + " FROM DAY_OFF ";
		Cursor c = database.rawQuery(sql, null);
		Map<Integer, List<Date>> dayOffMap = new HashMap<Integer, List<Date>>();

		// The cursor starts before the first row, so moveToNext reaches each row, and an empty
		// table gives an empty map.
		while (c.moveToNext()) {
			StylistDayOff dayoff = readDayOff(c);
			List<Date> dayOffList = dayOffMap.get(dayoff.getStylistId());
			if (dayOffList == null) {
				dayOffList = new ArrayList<Date>();
				dayOffMap.put(dayoff.getStylistId(), dayOffList);
			}
			dayOffList.add(dayoff.getOffDate());
		}
		c.close();

		return dayOffMap;
	}

	public static void delete(StylistDayOff dayOff) {
		String id = dayOff.getStylistId().toString();
		// The date is formatted the same way as in insert, so the string matches the stored
		// OFF_DATE exactly.
		String date = DbUtils.formatDate(dayOff.getOffDate());
		String[] arg = {id, date};

		DebugLog.logDebugFormatted("DayOffMgr", "delete : %s", arg.toString());

		String sql = "DELETE FROM DAY_OFF" + " WHERE STYLIST_ID = ? and "
				+ "OFF_DATE = ?";

		database.execSQL(sql, arg);
	}

	public static void deleteByStylist(Integer stylistId) {
		String sql = "DELETE FROM DAY_OFF" + " WHERE STYLIST_ID = ?";

		DebugLog.logDebugFormatted("DayOffMgr", "delete : %s %s", sql, stylistId.toString());
		database.execSQL(sql, new Object[] {stylistId});
	}

	public static void insert(StylistDayOff dayOff) {
		String sql = "INSERT INTO DAY_OFF( STYLIST_ID, OFF_DATE, "
				+ "REGISTER_TSTAMP) " + " VALUES(?,?,datetime('now', 'localtime'))";

		database.execSQL(sql, new Object[] {dayOff.getStylistId(), DbUtils.formatDate(dayOff.getOffDate())});
	}

	/**
	 * receive dayoff list
	 *
	 * @param forSalonWide : s sql including salon wide schedule( id = -20)
	 */
	public static List<StylistDayOff> listByStylist(Integer stylistId, boolean forSalonWide) {
		String sql = null;

		// When forSalonWide is set, the rows stored under stylist id -20 are also returned, mixed
		// in with the stylist's own rows.
		if (forSalonWide) {
			sql = " SELECT " + " STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" + " FROM "
					+ "DAY_OFF" + " WHERE STYLIST_ID = ? " + " OR "
					+ "STYLIST_ID = -20";
		} else {
			sql = " SELECT " + " STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" + " FROM "
					+ "DAY_OFF" + " WHERE STYLIST_ID = ? ";

		}

		// Newest dates come first. For example, 2 March comes before 1 March.
		sql += " ORDER BY OFF_DATE DESC";

		Cursor c = DbUtils.queryWithArgs(sql, new String[] {stylistId.toString()}, database, "DayOffMgr");

		List<StylistDayOff> dayoffList = new ArrayList<StylistDayOff>();
		while (c.moveToNext()) {
			StylistDayOff dayoff = readDayOff(c);
			dayoffList.add(dayoff);
		}
		c.close();
		DebugLog.logDebugFormatted("DayOffMgr", "dayOffList size %d", dayoffList.size());
		return dayoffList;
	}
}
