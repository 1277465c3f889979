/*
 * Drives the schedule screen opened by ScheduleScreens.openSchedule and checks what it draws. It
 * covers one cell per booking of the day in the cell layer, the size of the to-do list's first
 * group, the colour of overlapping cells, the closed-day label, and shaded regions for a stylist's
 * day off or hours outside her shift. Bookings and stylists are written through BookingMgr and
 * StylistMgr before the screen is opened, so they exist when it is built. Fixed days come from
 * ScheduleScreens.at, whose month is one-based: 2031-3-4 is a Tuesday and 2031-3-5 a Wednesday.
 */
package au.com.alrirex.activity.schedule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data.BookingMgr;
import app.support.AppConstants;
import app.support.ServiceRepository;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import app.data.CustomerMgr;
import app.data.StylistMgr;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day grid per stylist with its booking cells and the to-do list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /**
     * Runs before each test; without these two settings the grid gains extra columns and the
     * column and cell counts below change.
     */
    @Before
    public void setUp() {
        // addDemoData also refreshes ServiceRepository, so getStylists and CustomerMgr.search see
        // the demo rows.
        ScheduleScreens.addDemoData();
        // one column per stylist: no non-named or kennel column
        AppPreferences.setShowNonNamedStylist(false);
        AppPreferences.setUseKennelFlg(false);
    }

    @Test
    public void showsTheBookingsOfTheDay() {
        Date today = new Date();
        WeeklySchedule stylist = ServiceRepository.getStylists().get(0);
        // The first booking starts one hour after the first stylist's opening hour today and lasts
        // an hour; the second is two hours later. Opening at 9:00 gives 10:00 to 11:00 and 12:00
        // to 13:00, so the two never overlap.
        Calendar open = Calendar.getInstance();
        open.setTime(stylist.getStartDateForDay(open.get(Calendar.DAY_OF_WEEK)));
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, open.get(Calendar.HOUR_OF_DAY) + 1);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        insert(stylist, CustomerMgr.search(null).get(0), start.getTime(), end.getTime());
        start.add(Calendar.HOUR_OF_DAY, 2);
        end.add(Calendar.HOUR_OF_DAY, 2);
        insert(stylist, CustomerMgr.search(null).get(1), start.getTime(), end.getTime());
        // The demo data may already hold bookings for today, so the expected cell count sums every
        // stylist's bookings rather than assuming two.
        int expected = 0;
        for (WeeklySchedule s : ServiceRepository.getStylists()) {
            expected += BookingMgr.findForStylistOn(today, s).size();
        }
        ScheduleActivity schedule = ScheduleScreens.openSchedule(today);

        // Both inserted bookings must be found, which shows insert's rows fall on today for that
        // stylist.
        assertTrue(expected >= 2);
        assertEquals(expected, ((ViewGroup) schedule.findViewById(R.id.cell_layer)).getChildCount());
        ExpandableListView toDo = schedule.findViewById(R.id.to_do_list);
        // Group 0 of the to-do list must have one child per service-type booking of the day.
        assertEquals(BookingMgr.findByDateAndType(today, null, BookingMgr.BookingType.BookingTypeService).size(),
                toDo.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void overlappingBookingTakesTheOverlapColour() {
        WeeklySchedule stylist = ServiceRepository.getStylists().get(0);
        Customer customer = CustomerMgr.search(null).get(0);
        Date day = ScheduleScreens.at(2031, 3, 4, 0, 0);
        // Same stylist at 10:00 to 11:00 and 10:30 to 11:30 overlap by 30 minutes: the first cell
        // keeps the booking colour and the second takes overlap colour 1.
        insert(stylist, customer, ScheduleScreens.at(2031, 3, 4, 10, 0), ScheduleScreens.at(2031, 3, 4, 11, 0));
        insert(stylist, customer, ScheduleScreens.at(2031, 3, 4, 10, 30), ScheduleScreens.at(2031, 3, 4, 11, 30));
        // The Tuesday is marked open so its cells are drawn; it is set before openSchedule because
        // the screen reads it when built.
        AppPreferences.setTueClose(false);

        ScheduleActivity schedule = ScheduleScreens.openSchedule(day);

        ViewGroup cells = schedule.findViewById(R.id.cell_layer);
        assertEquals(2, cells.getChildCount());
        // Each preference colour is given the alpha of scheduleCellAlpha first, because the drawn
        // cell background carries that alpha rather than the preference's own.
        assertEquals(withAlpha(AppPreferences.getScheduleColorBooking()), background(cells.getChildAt(0)));
        assertEquals(withAlpha(AppPreferences.getScheduleColorBookingOverlap1()), background(cells.getChildAt(1)));
    }

    @Test
    public void closedDayIsShadedAsClosed() {
        Date day = ScheduleScreens.at(2031, 3, 5, 0, 0); // a Wednesday
        AppPreferences.setWedClose(true);

        ScheduleActivity schedule = ScheduleScreens.openSchedule(day);

        List<String> texts = new ArrayList<>();
        // Child 0 of grid_base is the grid view; every TextView under it is collected so the
        // closed label can be found wherever it sits.
        collectTexts(((FrameLayout) schedule.findViewById(R.id.grid_base)).getChildAt(0), texts);
        assertTrue(texts.contains(schedule.getString(R.string.day_close)));
    }

    @Test
    public void aStylistsDayOffAndHoursOutsideHerShiftAreShaded() {
        WeeklySchedule dana = new WeeklySchedule();
        dana.setName("Dana");
        dana.setWedFlg(true); // the stylist screen stores a day off as a set flag
        // This stylist is stored with the Wednesday flag set, which the grid must draw as a
        // whole-day shade with the day_off text.
        StylistMgr.register(dana);
        WeeklySchedule eve = new WeeklySchedule();
        eve.setName("Eve");
        eve.setWedStart(AppPreferences.parseTime("12:00")); // the shop opens 10:00 - 17:00
        eve.setWedEnd(AppPreferences.parseTime("15:00"));
        StylistMgr.register(eve);
        // The repository is refreshed so both new stylists get columns in the grid.
        ServiceRepository.refresh();

        ScheduleActivity schedule = ScheduleScreens.openSchedule(ScheduleScreens.at(2031, 3, 5, 0, 0)); // a Wednesday

        ScheduleGridView grid = (ScheduleGridView) ((FrameLayout) schedule.findViewById(R.id.grid_base)).getChildAt(0);
        List<View> shades = new ArrayList<>();
        collectShades(grid, shades);
        // Pixel height of two hours: cell height per slot times the slots in 120 minutes. With a
        // 15-minute interval and 30-pixel cells, 30 * 2 * 60 / 15 = 240.
        int twoHours = grid.getCellHeight() * 2 * 60 / AppPreferences.getScheduleTimeInterval();
        List<String> found = new ArrayList<>();
        for (View shade : shades) {
            // The shade's column comes from its left margin: subtract the grid's left margin and
            // divide by the cell width. A margin of 260, grid margin 60 and cell width 100 gives
            // (260 - 60) / 100 = 2, the third stylist.
            String name = grid.getStylistList().get((((FrameLayout.LayoutParams) shade.getLayoutParams()).leftMargin
                    - grid.getLeftMargin()) / grid.getCellWidth()).getName();
            found.add(name + " " + ((TextView) shade).getText() + " " + (shade.getLayoutParams().height == twoHours));
        }
        // the demo stylist's column is free; Dana's is her day off; Eve's is shaded before 12 and after 15
        String off = schedule.getString(R.string.day_off);
        // Expected: one day-off shade with the day_off text that is not two hours tall, and two
        // untitled two-hour shades for the 12:00 to 15:00 stylist, 10:00 to 12:00 and 15:00 to
        // 17:00. Order follows the grid's child order.
        assertEquals("[Dana " + off + " false, Eve  true, Eve  true]", found.toString());
    }

    /**
     * Depth-first walk in child order; a ShadeTextView is kept and not descended into, and any
     * other ViewGroup is searched.
     */
    private static void collectShades(View view, List<View> shades) {
        if (view instanceof ScheduleGridView.ShadeTextView) {
            shades.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShades(((ViewGroup) view).getChildAt(i), shades);
            }
        }
    }

    /**
     * Builds and inserts a booking for one stylist and customer with no service menus; the objects
     * and their ids are both set on the booking.
     */
    private static void insert(WeeklySchedule stylist, Customer customer, Date start, Date end) {
        Booking booking = new Booking();
        booking.setStylist(stylist);
        booking.setStylistId2(stylist.getId());
        booking.setCustomer(customer);
        booking.setCustomerId(customer.getId());
        booking.setStartDateTime(start);
        booking.setEndDateTime(end);
        booking.setServiceMenuList(new ArrayList<>());
        BookingMgr.insert(booking);
    }

    /**
     * Keeps the colour's red, green and blue and replaces its alpha with scheduleCellAlpha, to
     * match how cells are painted.
     */
    private static int withAlpha(int color) {
        return Color.argb(AppConstants.scheduleCellAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int background(View view) {
        // Fails with ClassCastException if the cell's background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Collects text in depth-first child order; Buttons and ShadeTextViews are TextViews, so their
     * text is included.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
