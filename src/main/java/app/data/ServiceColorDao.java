/*
 * Stores the colour entries of a booking in HAIR_COLOR, reading them back by booking in ascending
 * id order with columns taken by position. insert stores the new id on the passed object. With no
 * update method, an entry is changed by deleting it and inserting a new one, and deleteByBooking
 * removes every entry of a booking at once.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.ServiceColor;

import java.util.ArrayList;
import java.util.List;

/**
 * HAIR_COLOR rows: the colours noted on a booking's service record.
 */
public class ServiceColorDao extends DatabaseHolder {

	private static final String TAG = "ServiceColorDao";

	/**
	 * Columns are read by their position in this SELECT, so COLOR at index 2 becomes the entry's
	 * name.
	 */
	public static List<ServiceColor> findByBookingId(Integer bookingId) {
		Cursor c = DbUtils.queryWithArg("SELECT _ID, BOOKING_ID, COLOR, REGISTER_TSTAMP, UPDATE_TSTAMP, TONE, RATIO FROM HAIR_COLOR"
				+ " WHERE BOOKING_ID = ? ORDER BY _ID", bookingId, database, TAG);
		List<ServiceColor> list = new ArrayList<ServiceColor>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ServiceColor color = new ServiceColor();
			color.setId(c.getInt(0));
			color.setBookingId(c.getInt(1));
			color.setName(c.getString(2));
			color.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(3)));
			color.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(4)));
			color.setTone(c.getString(5));
			color.setRatio(c.getString(6));
			list.add(color);
		}
		c.close();
		return list;
	}

	public static void insert(ServiceColor color) {
		database.execSQL("INSERT INTO HAIR_COLOR (BOOKING_ID, COLOR, TONE, RATIO, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?, ?, ?, ?,"
				+ " datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { color.getBookingId(), color.getName(), color.getTone(), color.getRatio() });
		color.setId(DbUtils.lastInsertId("HAIR_COLOR", database, TAG));
	}

	public static void delete(ServiceColor color) {
		DbUtils.deleteById(color.getId(), "HAIR_COLOR", database);
	}

	/**
	 * A single statement removes every colour row of the booking, whatever their number, including
	 * none.
	 */
	public static void deleteByBooking(Booking booking) {
		database.execSQL("DELETE FROM HAIR_COLOR WHERE BOOKING_ID = ?", new Object[] { booking.getId() });
	}
}
