/*
 * Mirrors bookings into the device calendar provider and reads other events back as bookings. Each
 * stylist maps to the calendar whose display name equals the stylist's trimmed name. Inserted or
 * updated events carry a marker with the booking id in their description: findEventId searches for
 * it to find the event again, and loadBookings skips any event that has one. Every public method
 * first checks calendar access and returns an empty, false or zero result without it. Reads go
 * through the instances table over a time window, and updates and deletes address the events table
 * by event id.
 */
package app.appointment;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import app.support.DebugLog;
import app.support.PetHelper;
import app.support.ServiceRepository;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GoogleCalendarUtil {
	private static final Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
	private static final Uri eventsUri = CalendarContract.Events.CONTENT_URI;
	private static final Uri instancesUri = CalendarContract.Instances.CONTENT_URI;
	
	private static final String calendarNameColumn = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
	private static final String idColumn = CalendarContract.Calendars._ID;
	private static final String ownerAccountColumn = CalendarContract.Calendars.OWNER_ACCOUNT;
	private static final String allDayColumn = CalendarContract.Instances.ALL_DAY;
	private static final String descriptionColumn = CalendarContract.Events.DESCRIPTION;
	private static final String titleColumn = CalendarContract.Events.TITLE;
	private static final String beginColumn = CalendarContract.Instances.BEGIN;
	private static final String endColumn = CalendarContract.Instances.END;
	private static final String eventIdColumn = CalendarContract.Instances.EVENT_ID;
	private static final String calendarIdColumn = CalendarContract.Events.CALENDAR_ID;
	private static final String dtstartColumn = CalendarContract.Events.DTSTART;
	private static final String dtendColumn = CalendarContract.Events.DTEND;
	private static final String eventTimezoneColumn = CalendarContract.Events.EVENT_TIMEZONE;
	
	/**
	 * Taken from the context in the constructor and used for every provider query, insert, update
	 * and delete.
	 */
	ContentResolver resolver;
	
	Context context;
	
	public GoogleCalendarUtil(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}

	// content value for insert/update events
	private ContentValues buildEventValues(String calendarId, Booking booking) {
		// Builds one row for insert or update: calendar id, title, description marker, start and
		// end in epoch milliseconds, and the device's default time zone id.
		ContentValues values = new ContentValues();
		values.put(calendarIdColumn, calendarId);
		String title = null;
		String customerName = null;
		// The title prefers the customer's name; when AppFlavor's flavour check is true and the
		// bill has pets, it becomes the name, " : " and the joined pet names.
		if(booking.getCustomer() != null) {
			List<Pet> pets = PetHelper.loadPetsForBill(booking);
			if (AppFlavor.isTapGroom() && pets.size() > 0) {
				customerName = String.format("%s : %s", booking.getCustomer().getName(), PetHelper.joinPetNames(pets));
			}
			else {
				customerName = booking.getCustomer().getName();
			}
		}
		// With no customer, or an empty name, the memo becomes the title.
		title = StringUtil.isEmpty(customerName) ? booking.getMemo() : customerName;
		
		values.put(titleColumn, title);
		// The '#' on both sides of the id stops one id from matching inside another: the marker
		// for id 12 ends in " 12#", which the LIKE search can never find inside the marker for id
		// 112, which ends in " 112#".
		values.put(descriptionColumn, "#alrirex " + booking.getId() + "#");
		values.put(dtstartColumn, booking.getStartDateTime().getTime());
		values.put(dtendColumn, booking.getEndDateTime().getTime());
		DebugLog.logDebug("GoogleCalendarUtil", "eventTimezone : " + TimeZone.getDefault().getID());
		values.put(eventTimezoneColumn, TimeZone.getDefault().getID());
		return values;
	}
	
	/**
	 * Returns the id of the first calendar whose display name equals the stylist's trimmed name,
	 * or null when none matches; the finally block closes the cursor on both paths.
	 */
	private String findCalendarId(WeeklySchedule stylist) {
		// find calendar id by stylist name
		Cursor calCursor = resolver.query(calendarsUri, new String[] {idColumn }, 
				calendarNameColumn  + " = ? "	, 
				new String[] { stylist.getName().trim() }, null);
		try {
			if (calCursor != null && calCursor.moveToNext()) {
				String id = calCursor.getString(0);
				DebugLog.logDebug("GoogleCalendarUtil", "stylist : " + stylist.getName());
				return id;
			}
			else {
				DebugLog.logDebugFormatted("GoogleCalendarUtil", "Calendar not found for : %s", stylist.getName());
				return null;
			}
		} finally {
			if(calCursor != null) {
				calCursor.close();
			}
		}
	}
	
	// find event associated with specified booking, Null if not found
	private Long findEventId(Booking booking) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return null;
		}
		// The search window runs from three months before the booking start to three months after
		// it. For a start on 15 May, instances from 15 Feb to 15 Aug are scanned, so an event
		// lying outside that range is reported as not found.
		Calendar start = new GregorianCalendar();
		start.setTime(booking.getStartDateTime());
		start.add(Calendar.MONTH, -3);
		long startLong = start.getTimeInMillis();
		
		start.add(Calendar.MONTH, 6);
		long endLong = start.getTimeInMillis();
		
		Uri.Builder builder = instancesUri.buildUpon();
		ContentUris.appendId(builder, startLong);
		ContentUris.appendId(builder, endLong);
		DebugLog.logDebug("GoogleCalendarUtil", builder.build().getPath());
		
		// find event id
		Cursor eventCursor = resolver.query(builder.build(), new String[] {eventIdColumn, descriptionColumn }, allDayColumn + " = 0 and " +
				descriptionColumn + " like '%#alrirex " + booking.getId() + "#%'" , null, null);
		// The query keeps only timed (non-all-day) instances whose description contains this
		// booking's marker; the first row supplies the event id, and a repeating event would give
		// one row per instance of the same id.
		try {
			if (eventCursor != null && eventCursor.moveToNext()) {
				long eventId = eventCursor.getLong(0);
				DebugLog.logDebug("GoogleCalendarUtil", "event id : " + eventId + " description : " + eventCursor.getString(1));
				return eventId;
			}
			else {
				DebugLog.logDebug("GoogleCalendarUtil", "event id not found for booking : " + booking.getId());
				return null;
			}
		} finally {
			if(eventCursor != null) {
				eventCursor.close();
			}
		}
	}

	// load stylists whose calendar does not exists
	public List<WeeklySchedule> findUnsyncedStylists() {
		// Collects stylists with no calendar named after them, at one calendar query per stylist;
		// the list is empty when calendar access is missing.
		List<WeeklySchedule> unSyncedList = new ArrayList<WeeklySchedule>();
		if(!DeviceId.hasCalendarAccess(context)) {
			return unSyncedList;
		}
		List<WeeklySchedule> stylists = ServiceRepository.getStylists();
		for(WeeklySchedule stylist : stylists) {
			if(findCalendarId(stylist) == null) {
				unSyncedList.add(stylist);
			}
		}
		return unSyncedList;
	}
	
	// return 0 if not deleted
	public int deleteEvent(Booking booking) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return 0;
		}
		// Returns the number of rows the provider deleted, or 0 when access is missing or no
		// marked event lies in the search window.
		Long eventId = findEventId(booking);
		if(eventId == null) {
			DebugLog.logDebug("GoogleCalendarUtil", "No event to delete");
			return 0;
		}
		int result = resolver.delete(ContentUris.withAppendedId(eventsUri, eventId), null, null);
		DebugLog.logDebug("GoogleCalendarUtil", "Event deleted " + result);
		return result;
	}

	/**
	 * Returns the day's timed events that did not come from bookings, as unsaved bookings sorted
	 * by start within each calendar. The passed calendar is changed: it ends up set to 23:59:59 of
	 * that day.
	 */
	public List<Booking> loadBookings(Calendar cal, String originalStylistName) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return new ArrayList<Booking>();
		}
		// The day window runs from 00:00:00.000 to 23:59:59.000 in the calendar's own time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		DebugLog.logDebug("GoogleCalendarUtil", "start : " + cal.getTime().toString());
		long start = cal.getTimeInMillis();
		
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59); 
		cal.set(Calendar.MILLISECOND, 0);
		DebugLog.logDebug("GoogleCalendarUtil", "end : " + cal.getTime().toString());
		long end = cal.getTimeInMillis();
		
		// get stylist list
		List<String> stylistNames = new ArrayList<String>();
		// Calendars named after any other stylist are excluded, so the result draws on the given
		// stylist's calendar and on any calendar not named after a stylist.
		for(WeeklySchedule stylist : ServiceRepository.getStylists()) {
			if(!stylist.getName().equals(originalStylistName)) {
				stylistNames.add(stylist.getName());
			}
		}
		
		// find calendars not named after the other stylists
		String selection = null;
		String[] selectionArgs = null;
		if(stylistNames.size() > 0) {
			selectionArgs = stylistNames.toArray(new String[0]);
			// One placeholder per name: with three other stylists the clause reads "not in
			// (?,?,?)". With no other stylists the selection stays null and every calendar is
			// read.
			selection = calendarNameColumn + " not in (" + StringUtil.joinList(java.util.Collections.nCopies(stylistNames.size(), "?"), ",") + ")";
			DebugLog.logDebugFormatted("GoogleCalendarUtil", "not in arg : %s", selectionArgs[0]);
		}
		
		Cursor calCursor = resolver.query(calendarsUri, new String[] { idColumn, calendarNameColumn, ownerAccountColumn }, selection	, selectionArgs, null);
		List<Booking> list = new ArrayList<Booking>();
		try {
			if (calCursor == null) {
				DebugLog.logDebug("GoogleCalendarUtil", "Calendar not supported");
				return list;
			}
			
			while (calCursor.moveToNext()) {
				String calendarId = calCursor.getString(0);
			    String displayName = calCursor.getString(1);
			    DebugLog.logDebug("GoogleCalendarUtil", "Id: " + calendarId + " Display Name: " + displayName);
				
				Uri.Builder builder = instancesUri.buildUpon();
				DebugLog.logDebugFormatted("GoogleCalendarUtil", "event search url : %s", instancesUri.toString());
				
				ContentUris.appendId(builder, start);
				ContentUris.appendId(builder, end);
				
				// Only timed events of this calendar are returned, in ascending start order; the
				// instances URI limits them to instances overlapping the day window.
				String evSelection = calendarIdColumn + " = ? and " + allDayColumn + " = 0 ";
				String[] evSelectionArgs = new String[] { calendarId };
				String sortOrder = beginColumn + " ASC";
				DebugLog.logDebugFormatted("GoogleCalendarUtil", "selection %s args %s", evSelection, evSelectionArgs.toString());
				
				Cursor eventCursor = resolver.query(builder.build(), null , evSelection, evSelectionArgs, sortOrder);
				if (eventCursor != null) {
					try {
						DebugLog.logDebug("GoogleCalendarUtil", "event count : " + eventCursor.getCount());
						while (eventCursor.moveToNext()) {
							// if description has "#alrirex " do not add to list as it is alrirex booking
							String description = eventCursor.getString(eventCursor.getColumnIndex(descriptionColumn));
							DebugLog.logDebugFormatted("GoogleCalendarUtil", "description : %s", description);
							// An event with the marker was written from a booking, so it is
							// skipped to avoid listing that booking twice.
							if(description != null && description.contains("#alrirex ")) { 
								continue;
							}
							
							String title = eventCursor.getString(eventCursor.getColumnIndex(titleColumn));
							long startTime = eventCursor.getLong(eventCursor.getColumnIndex(beginColumn));
							long endTime = eventCursor.getLong(eventCursor.getColumnIndex(endColumn));
							long eventId = eventCursor.getLong(eventCursor.getColumnIndex(eventIdColumn));
							
							// set start time to something after start
							Calendar startCal = new GregorianCalendar();
							startCal.setTimeInMillis(startTime);
							startCal.set(Calendar.SECOND, 0);
							startCal.set(Calendar.MILLISECOND, 0);
							// An event that began before this day is clamped to its midnight.
							if(startCal.getTime().before(new Date(start))) {
								startCal.setTimeInMillis(start);
							}
							
							// set end time to something before end time
							Calendar endCal = new GregorianCalendar();
							endCal.setTimeInMillis(endTime);
							endCal.set(Calendar.SECOND, 0);
							endCal.set(Calendar.MILLISECOND, 0);
							// An event running past the day is clamped to 23:59:59. Seconds were
							// cleared before the clamp, so that value keeps its 59 seconds, and
							// the rounding below moves it to 00:00:59 of the next day.
							if(endCal.getTime().after(new Date(end))) {
								endCal.setTimeInMillis(end);
							}
														
							// round start time to the nearest 15 minutes interval
							int startMinute = startCal.get(Calendar.MINUTE);
							// Minutes are rounded to the nearest quarter hour, with a remainder of
							// 8 or more rounding up: 10:07 becomes 10:00, 10:08 becomes 10:15 and
							// 10:52 becomes 11:00.
							startMinute = startMinute % 15;
							if(startMinute < 8) { // before previous 15 min interval
								startCal.add(Calendar.MINUTE, -startMinute);
							}
							else { // before next 15 min interval
								startCal.add(Calendar.MINUTE, 15 - startMinute);
							}

							// round end time to the nearest 15 minutes interval
							int endMinute = endCal.get(Calendar.MINUTE);
							endMinute = endMinute % 15;
							if(endMinute < 8) { // before previous 15 min interval
								endCal.add(Calendar.MINUTE, -endMinute);
							}
							else { // before next 15 min interval
								endCal.add(Calendar.MINUTE, 15 - endMinute);
							}
	
							// create booking
							Booking booking = new Booking();
							booking.setStartDateTime(startCal.getTime());
							booking.setEndDateTime(endCal.getTime());
							booking.setMemo(title);
							// These bookings are not saved here; the flag and event id let callers
							// tell them apart from stored bookings.
							booking.setGoogleCalendarEvent(true); // mark as google calendar event
							booking.setGoogleCalendarEventId(eventId);
							
							// add
							list.add(booking);
						}
					} finally {
						if(eventCursor != null) {
							eventCursor.close();
						}
					}
				}
			}
		} finally {
			if(calCursor != null) {
				calCursor.close();
			}
		}
		return list;
	}

	/**
	 * A fresh calendar is built from the date because loadBookings moves the calendar it is given
	 * to the end of the day.
	 */
	public List<Booking> getBookingsForDate(Date date, String originalStylistName) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return new ArrayList<Booking>();
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return loadBookings(cal, originalStylistName);
	}
	
	public boolean insertEvent(Booking booking) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return false;
		}
		// Returns false without writing when access is missing or the stylist has no calendar of
		// the same name; otherwise returns true once the insert has been issued.
		String calendarId = findCalendarId(booking.getStylist());
		if(calendarId == null) {
			return false;
		}
		
		ContentValues eventValues = buildEventValues(calendarId, booking);
		
		// insert new event
		Uri uri = resolver.insert(eventsUri, eventValues);
		DebugLog.logDebug("GoogleCalendarUtil", "insert URI : " + uri);
		return true;
	}

	// return 0 if not updated
	public int updateEvent(Booking booking) {
		if(!DeviceId.hasCalendarAccess(context)) {
			return 0;
		}
		// Returns the number of rows updated, or 0 when access is missing, the stylist has no
		// calendar or no marked event is found. The calendar id is written as well, so an update
		// also moves the event into the current stylist's calendar.
		String calendarId = findCalendarId(booking.getStylist());
		if(calendarId == null) {
			return 0;
		}
		ContentValues eventValues = buildEventValues(calendarId, booking);
		Long eventId = findEventId(booking);
		if(eventId != null) {
			int result = resolver.update(ContentUris.withAppendedId(eventsUri, eventId), eventValues, null, null);
			DebugLog.logDebug("GoogleCalendarUtil", "Event updated " + result);
			return result;
		}
		else {
			DebugLog.logDebug("GoogleCalendarUtil", "No event to update");
			return 0;
		}
	}
}
