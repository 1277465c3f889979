/*
 * Reads and writes rows of the SERVICE_MENU table through the shared database inherited from
 * DatabaseHolder. Deletes and inserts bind their ids as string arguments, and inserts take their
 * timestamp from SQLite. The query joins SERVICE_MENU with SERVICE_MENU_MASTER and turns each row
 * into a BookingServiceMenu through toServiceMenu.
 */
package app.data;

import android.database.Cursor;

import app.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.util.StringUtil;

public class ServiceMenuManager extends DatabaseHolder {
	
	// cursor row -> service menu with its master data
	private static BookingServiceMenu toServiceMenu(Cursor c) {
		BookingServiceMenu bsm = new BookingServiceMenu();
		bsm.setBookingId(c.getInt(c.getColumnIndex("BOOKING_ID")));
		bsm.setServiceMenuMasterId(c.getInt(c.getColumnIndex("SERVICE_MENU_MASTER_ID")));
		bsm.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		bsm.setServiceMenuName(c.getString(c.getColumnIndex("MENU")));
		bsm.getServiceMenuMaster().setPrice(c.getDouble(c.getColumnIndex("PRICE")));
		bsm.getServiceMenuMaster().setIcon(c.getString(c.getColumnIndex("ICON")));
		bsm.getServiceMenuMaster().setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
		bsm.getServiceMenuMaster().setViewOrder(c.getInt(c.getColumnIndex("VIEW_ORDER")));
		bsm.getServiceMenuMaster().setIconColor(StringUtil.parseIntegerString(c.getString(c.getColumnIndex("ICON_COLOR"))));
		return bsm;
	}
	
	/**
	 * delete by booking
	 * @param bookingId
	 */
	static void deleteByBookingId(Integer bookingId) {
		// A null bookingId throws NullPointerException at toString before any SQL runs.
		database.execSQL("DELETE FROM SERVICE_MENU WHERE BOOKING_ID = ?", new String[]{bookingId.toString()});
		DebugLog.logDebug("ServiceMenuMgr","ServiceMenu deleted for booking id : "+bookingId);
	}

	/**
	 * insert
	 * @param bsm
	 */
	static void insert(BookingServiceMenu bsm) {
		// The register timestamp comes from SQLite's local time, not from bsm, and both ids must
		// be non-null.
		database.execSQL("INSERT INTO SERVICE_MENU (BOOKING_ID, SERVICE_MENU_MASTER_ID, REGISTER_TSTAMP) VALUES ( ? , ? , datetime('now', 'localtime'))",
				new String[]{bsm.getBookingId().toString(), bsm.getServiceMenuMasterId().toString()});
		DebugLog.logDebug("ServiceMenuMgr", "Service menu created : " + bsm.getBookingId() + " : " + bsm.getServiceMenuMasterId());
	}
	
	/**
	 * query
	 * @param bookingId
	 * @return
	 */
	public static List<BookingServiceMenu> findByBookingId(Integer bookingId) {
		// SERVICE_MENU.REGISTER_TSTAMP is qualified so the service menu row's own timestamp is
		// read, not the master's.
		Cursor c = DbUtils.queryWithArg("SELECT BOOKING_ID, SERVICE_MENU_MASTER_ID, MENU,PRICE, ICON, ICON_COLOR, GENDER_CODE, VIEW_ORDER,SERVICE_MENU.REGISTER_TSTAMP"
				+ " FROM SERVICE_MENU, SERVICE_MENU_MASTER WHERE SERVICE_MENU_MASTER_ID = SERVICE_MENU_MASTER._ID "
				+ " AND SERVICE_MENU_MASTER_ID = ?", bookingId, database, "ServiceMenuMgr");
		List<BookingServiceMenu> bsmList = new ArrayList<BookingServiceMenu>();
		// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned.
		c.moveToFirst();
		while(!c.isAfterLast()) {
			bsmList.add(toServiceMenu(c));
			c.moveToNext();
		}
		// All rows are copied into entities first, so the cursor can be closed before returning.
		c.close();
		return bsmList;
	}
}
