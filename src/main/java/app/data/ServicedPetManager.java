package app.data;

import android.database.Cursor;

import app.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.util.StringUtil;

public class ServicedPetManager extends DatabaseHolder {
	
	/**
	 * Callers append a where clause, and the trailing space keeps it apart from the table name.
	 */
	public static String baseQuery = "SELECT _ID,BOOKING_ID, PET_ID, UPDATE_TSTAMP, REGISTER_TSTAMP FROM SERVICED_PET ";
	
	// cursor row -> serviced pet with booking and pet set, null when the pet no longer exists
	public static BookingPet toServicedPet(Cursor c) {
		BookingPet sp = new BookingPet();
		sp.setId(StringUtil.parseIntegerString(c.getString(c.getColumnIndex("_ID"))));
		Integer bookingId = StringUtil.parseIntegerString((c.getString(c.getColumnIndex("BOOKING_ID"))));
		Integer petId = StringUtil.parseIntegerString((c.getString(c.getColumnIndex("PET_ID"))));
		sp.setRegisterTstamp(DbUtils.parseDateTime(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		sp.setUpdateTstamp(DbUtils.parseDateTime(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		
		// pet info 
		Pet pet = PetDao.findById(petId);
		// no pet found
		if(pet == null)
			return null;

		// booking
		sp.setBooking(BookingMgr.findById(bookingId));
		
		sp.setPet(pet);
		
		return sp;
	}
		
	/**
	 * delete using serviced pet
	 * @param sp
	 */
	public static void delete(BookingPet sp) {
		database.execSQL("DELETE from SERVICED_PET where _ID = ? ",
				new String[] {sp.getId().toString()});
		DebugLog.logDebug("ServicedPetMgr", "SERVICED_Pet deleted : "+sp.getId());
	}
	
	/**
	 * delete all serviced pets of a booking
	 * @param b
	 */
	public static void deleteByBooking(Booking b) {
		database.execSQL("DELETE from SERVICED_PET where BOOKING_ID = ? ",
				new String[] {b.getId().toString()});
		DebugLog.logDebug("ServicedPetMgr", "SERVICED_Pet deleted : "+b.getId());
	}
	
	/**
	 * insert serviced pet with booking
	 * @param sp
	 */
	public static void insert(BookingPet sp) {
		// check pet is in database, if not - skip data
		if(PetDao.findById(sp.getPet().getId()) == null) {
			// A missing pet only logs and returns, so nothing is written and the caller gets no
			// error.
			DebugLog.logDebugFormatted("ServicedPetMgr", "no pet found : skipping insert serviced pet %d", sp.getPet().getId());
			return;
		}
		
		// Both timestamps get the same local time here, and any values held in the entity are
		// ignored; the booking and pet must have non-null ids.
		database.execSQL("INSERT INTO SERVICED_PET(BOOKING_ID, PET_ID, UPDATE_TSTAMP,REGISTER_TSTAMP) VALUES (?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new String[] { sp.getBooking().getId().toString(), sp.getPet().getId().toString()});
		DebugLog.logDebug("ServicedPetMgr","Serviced_Pet registered : petid "+sp.getPet().getId());
	}
	
	/**
	 * find serviced pet by booking id
	 * @param bookingId
	 * @return
	 */
	public static List<BookingPet> findByBookingId(Integer bookingId) {
		// Rows come back in ascending _ID order, and each row triggers its own pet and booking
		// lookups.
		Cursor c = DbUtils.queryWithArg(baseQuery + " where booking_id = ? order by _id asc", bookingId, database, "ServicedPetMgr");
		List<BookingPet> list = new ArrayList<BookingPet>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			BookingPet tmp = toServicedPet(c);
			// Rows whose pet no longer exists are dropped, so the list can be shorter than the row
			// count.
			if(tmp != null)
				list.add(tmp);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * get booking for the pet
	 * @param petId
	 * @return
	 */
	public static List<BookingPet> findByPetId(Integer petId) {
		Cursor c = DbUtils.queryWithArg(baseQuery + " where pet_id = ? order by _id asc", petId, database, "ServicedPetMgr");
		List<BookingPet> list = new ArrayList<BookingPet>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			BookingPet tmp = toServicedPet(c);
			if(tmp != null)
				list.add(tmp);
			c.moveToNext();
		}
		c.close();
		return list;
	}
}
