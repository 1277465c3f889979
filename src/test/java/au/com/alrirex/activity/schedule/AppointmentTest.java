/*
 * Covers general appointments made by tapping a free slot on the schedule: saving one with a memo
 * and no customer, weekly and monthly repeat series that share a master booking id and are deleted
 * as one, and writing an event to the device calendar. setUp loads demo data, sets a paid
 * subscription, takes the first stylist and keeps Tuesday and Wednesday open. The helpers turn on
 * repeat, collect sorted start times, build the expected dates and compare days without their
 * time.
 */
package au.com.alrirex.activity.schedule;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data.BookingMgr;
import app.support.ServiceRepository;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.PaidSubscription;
import net.tapnail.R;
import net.tapnail.host.calendar.CalendarProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** General appointments with repeat series and delete, device calendar sync. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    private WeeklySchedule stylist;

    @Before
    public void setUp() {
        // Demo data has to be loaded before the first stylist can be read.
        ScheduleScreens.addDemoData();
        PaidSubscription.set();
        stylist = ServiceRepository.getStylists().get(0);
        // Tuesday and Wednesday are kept open so the tapped slots on those weekdays are free to
        // book.
        AppPreferences.setTueClose(false);
        AppPreferences.setWedClose(false);
    }

    @Test
    public void generalAppointmentIsSavedWithoutCustomer() {
        Date day = ScheduleScreens.at(2031, 3, 4, 0, 0);
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 1);
        ((EditText) screen.findViewById(R.id.memo)).setText("Team meeting");
        screen.findViewById(R.id.button_save).performClick();

        // Reads back that stylist's bookings on the tapped day.
        List<Booking> saved = BookingMgr.findForStylistOn(day, stylist);
        assertEquals(1, saved.size());
        assertEquals("Team meeting", saved.get(0).getMemo());
        // A general appointment has no customer id.
        assertNull(saved.get(0).getCustomerId());
    }

    @Test
    public void weeklySeriesOfThreeIsMadeAndDeletedAsOne() {
        Date day = ScheduleScreens.at(2031, 3, 4, 0, 0);
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 1);
        repeat(screen, 2, 3); // every week, 3 times
        screen.findViewById(R.id.button_save).performClick();

        Booking first = BookingMgr.findForStylistOn(day, stylist).get(0);
        // All bookings of the series share the first booking's master id.
        List<Booking> series = BookingMgr.findByMasterBookingId(first.getMasterBookingId());
        assertEquals(3, series.size());
        // Expected starts are three weekly steps from the first start, compared with the sorted
        // saved starts.
        assertEquals(dates(first.getStartDateTime(), Calendar.WEEK_OF_YEAR, 1, 3), startTimes(series));

        // Editing the middle booking and deleting it after the confirmation removes the whole
        // series, not just that one booking.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("booking", series.get(1));
        AppointmentActivity editScreen = Robolectric.buildActivity(AppointmentActivity.class, edit).setup().get();
        editScreen.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, BookingMgr.findByMasterBookingId(first.getMasterBookingId()).size());
    }

    @Test
    public void monthlyRepeatKeepsTheWeekdayOrdinalOrTakesTheLastOne() {
        Date day = ScheduleScreens.at(2026, 12, 30, 0, 0); // the 5th Wednesday of December
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 1);
        repeat(screen, 1, 3); // same weekday ordinal each month, 3 times
        screen.findViewById(R.id.button_save).performClick();

        Booking first = BookingMgr.findForStylistOn(day, stylist).get(0);
        // Sorted starts, so the index follows date order.
        List<Date> starts = startTimes(BookingMgr.findByMasterBookingId(first.getMasterBookingId()));
        // January and February 2027 have no 5th Wednesday: the 4th is taken
        assertEquals(3, starts.size());
        // Jan 27 and Feb 24 2027 are the last Wednesdays of those months, because neither month
        // has a fifth.
        assertEquals(dayOf(2027, 1, 27), dayOf(starts.get(1)));
        assertEquals(dayOf(2027, 2, 24), dayOf(starts.get(2)));
    }

    @Test
    public void savedAppointmentWritesItsCalendarEvent() {
        // Registers CalendarProviderStandIn for the calendar authority, so calls through the
        // resolver below reach it.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One calendar is inserted, named after the stylist.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, stylist.getName());
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        // Calendar sync is turned on before the save, so the save writes an event.
        AppPreferences.setSyncGoogleCalendar(true);

        Date day = ScheduleScreens.at(2031, 3, 4, 0, 0);
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 1);
        ((EditText) screen.findViewById(R.id.memo)).setText("Supplier visit");
        screen.findViewById(R.id.button_save).performClick();

        Booking saved = BookingMgr.findForStylistOn(day, stylist).get(0);
        try (Cursor events = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART}, null, null, null)) {
            // Exactly one event is written.
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Supplier visit", events.getString(0));
            // The description carries the booking id between markers: id 7 would give "#alrirex
            // 7#".
            assertEquals("#alrirex " + saved.getId() + "#", events.getString(1));
            // DTSTART is in epoch milliseconds and equals the booking's start.
            assertEquals(saved.getStartDateTime().getTime(), events.getLong(2));
        }
    }

    /**
     * Ticks repeat, picks the rule at the given spinner index and selects index times - 2, so 3
     * times selects index 1 and the first entry means two times. The idle lets the spinner
     * listeners run.
     */
    private static void repeat(AppointmentActivity screen, int rule, int times) {
        ((CheckBox) screen.findViewById(R.id.repeat_cb)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.repeat_spinner)).setSelection(rule);
        ((Spinner) screen.findViewById(R.id.repeat_times)).setSelection(times - 2);
        ShadowLooper.idleMainLooper();
    }

    private static List<Date> startTimes(List<Booking> bookings) {
        List<Date> list = new ArrayList<>();
        for (Booking b : bookings) {
            list.add(b.getStartDateTime());
        }
        // A null comparator sorts the dates in their natural order.
        list.sort(null);
        return list;
    }

    /**
     * Lists count dates from first, each one step of field later: from Mar 4 with WEEK_OF_YEAR, 1
     * and 3 it gives Mar 4, 11 and 18 at the same time of day.
     */
    private static List<Date> dates(Date first, int field, int step, int count) {
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(first);
        for (int i = 0; i < count; i++) {
            list.add(cal.getTime());
            cal.add(field, step);
        }
        return list;
    }

    private static String dayOf(Date date) {
        // %tF prints yyyy-MM-dd, so only the day is compared.
        return String.format("%tF", date);
    }

    private static String dayOf(int y, int m, int d) {
        return dayOf(ScheduleScreens.at(y, m, d, 0, 0));
    }
}
