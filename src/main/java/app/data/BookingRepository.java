/*
 * Reads and writes online booking requests in ONLINE_BOOKING through the database shared from
 * DatabaseHolder. findByDateRange loads requests by request time, joins in the stylist name, and
 * then derives each end time from the requested menus' default lengths. save inserts or updates
 * depending on whether the request already has an id. delete removes the row.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ONLINE_BOOKING rows: requests received from the online booking site. The table holds no end
 * time: it is the start plus the default lengths (hours) of the requested menus.
 */
public class BookingRepository extends DatabaseHolder {

	private static final String TAG = "BookingRepository";

	/**
	 * Requests received in the range, newest first.
	 */
	public static List<OnlineBooking> findByDateRange(Date from, Date to) {
		// The range is widened to whole days, from 00:00 on the first date to 23:59 on the last.
		// The LEFT OUTER JOIN keeps requests with no matching stylist, giving them a null stylist
		// name.
		Cursor c = DbUtils.queryWithArgs("SELECT ONLINE_BOOKING._ID, BOOKING_ID, ONLINE_BOOKING.NAME, EMAIL, PHONE, BOOKING_DATETIME,"
				+ " REQUEST_DATETIME, STYLIST_ID, SERVICE_MENU_IDS, MEMO, STYLIST.NAME FROM ONLINE_BOOKING"
				+ " LEFT OUTER JOIN STYLIST ON STYLIST._ID = STYLIST_ID"
				+ " WHERE REQUEST_DATETIME >= ? AND REQUEST_DATETIME <= ? ORDER BY REQUEST_DATETIME DESC",
				new String[] { DbUtils.formatDate(from) + " 00:00", DbUtils.formatDate(to) + " 23:59" }, database, TAG);
		List<OnlineBooking> list = new ArrayList<OnlineBooking>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			OnlineBooking b = new OnlineBooking();
			b.setId(c.getInt(0));
			// Nullable integer columns are checked with isNull, so a missing id stays null instead
			// of being read as a number.
			b.setBookingId(c.isNull(1) ? null : c.getInt(1));
			b.setName(c.getString(2));
			b.setEmail(c.getString(3));
			b.setTel(c.getString(4));
			b.setServiceAndStartTime(c.getString(8), DbUtils.parseDateTime(c.getString(5)));
			b.setRequestDateTime(DbUtils.parseDateTime(c.getString(6)));
			b.setStylistId(c.isNull(7) ? null : c.getInt(7));
			b.setMemo(c.getString(9));
			b.setStylistName(c.getString(10));
			list.add(b);
		}
		c.close();
		// This end-time pass runs only after the cursor is closed, so the per-menu lookups never
		// overlap it.
		for (OnlineBooking b : list) {
			if (b.getStartTime() != null) {
				double hours = 0;
				for (Integer id : b.getServiceMenuIds()) {
					ServiceMenuMaster m = ProductDao.getById(id);
					if (m != null && m.getDefaultLength() != null) {
						hours += m.getDefaultLength();
					}
				}
				// Example: menus of 1.5 and 0.5 hours give 2 hours, so a 10:00 start ends at
				// 12:00. Unknown menus or menus without a length add nothing, which can make the
				// end equal the start.
				b.setEndTime(new Date(b.getStartTime().getTime() + Math.round(hours * 60d * 60d * 1000d)));
			}
		}
		return list;
	}

	/** Inserts a new request or updates a saved one (e.g. its BOOKING_ID once it is booked). */
	public static void save(OnlineBooking b) {
		Object[] v = new Object[] { b.getBookingId(), b.getName(), b.getEmail(), b.getPhone(), DbUtils.formatDateTime(b.getStartTime()),
				DbUtils.formatDateTime(b.getRequestTime()), b.getStylistId(), b.getServiceMenuIdText(), b.getMemo() };
		if (b.getId() == null) {
			database.execSQL("INSERT INTO ONLINE_BOOKING (BOOKING_ID, NAME, EMAIL, PHONE, BOOKING_DATETIME, REQUEST_DATETIME, STYLIST_ID,"
					+ " SERVICE_MENU_IDS, MEMO, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'),"
					+ " datetime('now', 'localtime'))", v);
			// The new row's id is read back, so saving the same object again updates the row
			// instead of inserting a duplicate.
			b.setId(DbUtils.lastInsertId("ONLINE_BOOKING", database, TAG));
		} else {
			// The id goes last so it fills the WHERE _ID placeholder that follows the nine SET
			// values.
			Object[] args = new Object[v.length + 1];
			System.arraycopy(v, 0, args, 0, v.length);
			args[v.length] = b.getId();
			database.execSQL("UPDATE ONLINE_BOOKING SET BOOKING_ID = ?, NAME = ?, EMAIL = ?, PHONE = ?, BOOKING_DATETIME = ?,"
					+ " REQUEST_DATETIME = ?, STYLIST_ID = ?, SERVICE_MENU_IDS = ?, MEMO = ?, UPDATE_TSTAMP = datetime('now', 'localtime')"
					+ " WHERE _ID = ?", args);
		}
	}

	public static void delete(OnlineBooking b) {
		DbUtils.deleteById(b.getId(), "ONLINE_BOOKING", database);
	}
}
