/*
 * Builds a one-day schedule whose columns are the stylists from ServiceRepository plus the special
 * columns added by StylistSpinner. refresh redraws the grid, fills columnBookings with each
 * column's bookings (and calendar events when shown), lays a coloured TextView over the grid for
 * each one, and rebuilds the to-do list. A tap is located from the ACTION_DOWN position kept in
 * touchX and touchY and turned into a column and a time by onGridClicked. onSlotSelected then
 * checks that column's entries in columnBookings, so refresh must have run since the last change
 * to stylists. A pending rebook in rebookBaseId makes the next tapped slot a booking for the same
 * customer.
 */
package au.com.alrirex.activity.schedule;

import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.appointment.BookingListAdapter;
import app.appointment.TodoListAdapter;
import app.appointment.GoogleCalendarUtil;
import app.data.BookingMgr;
import app.support.AppConstants;
import app.support.ServiceRepository;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.StylistSpinner;
import dialog.AlertDialogBuilder;
import net.tapnail.R;
import support.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Day schedule: one grid column per stylist (ScheduleGridView) with the day's bookings, general
 * appointments and (when shown) device calendar events drawn as cells, and the day's to-do list
 * (TodoListAdapter). A free slot opens a new booking or general appointment there, a booking
 * opens it for editing; several bookings in one slot are offered in a list (BookingListAdapter).
 *
 * Extras: "fromCheckoutFlg" (a tapped booking is returned as the "booking" result), "booking"
 * (a day to open on), "rebookFlg" with "intent.rebook.base" (the next free slot rebooks that
 * booking; the booking screen's 9994 result starts the same).
 */
public class ScheduleActivity extends BaseActivity {

    /**
     * Request code for the booking screen, checked in onActivityResult.
     */
    private static final int REQUEST_APPOINTMENT = 1;
    /**
     * Result code from the booking screen that asks to pick a slot for rebooking; it carries the
     * base booking id in "intent.rebook.base".
     */
    private static final int RESULT_REBOOK = 9994;

    /**
     * Always midnight of the shown day; every place that sets it goes through truncate.
     */
    Date selectedDate;
    List<WeeklySchedule> stylists = new ArrayList<>();
    /** bookings and calendar events per grid column */
    final List<List<Booking>> columnBookings = new ArrayList<>();
    ScheduleGridView grid;
    private FrameLayout cellLayer;
    private TextView dateView;
    private CheckBox googleCalendarCheckBox;
    private ExpandableListView toDoList;
    private GoogleCalendarUtil calendarUtil;

    private boolean fromCheckout;
    private Integer rebookBaseId;
    /**
     * Position of the last ACTION_DOWN, kept because the click listener gets no coordinates.
     */
    private float touchX, touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);
        setTitle(R.string.schedule);
        calendarUtil = new GoogleCalendarUtil(this);

        fromCheckout = getIntent().getBooleanExtra("fromCheckoutFlg", false);
        // A rebook asked for by the caller is pending from the start; the toast asks for a slot.
        if (getIntent().getBooleanExtra("rebookFlg", false)) {
            startRebook((Integer) getIntent().getSerializableExtra("intent.rebook.base"));
        }
        Calendar cal = new GregorianCalendar();
        Booking shown = (Booking) getIntent().getSerializableExtra("booking");
        // Opens on the day of the given booking, or today when there is none.
        if (shown != null) {
            cal.setTime(shown.getStartDateTime());
        }
        selectedDate = truncate(cal.getTime());

        dateView = findViewById(R.id.schedule_date);
        cellLayer = findViewById(R.id.cell_layer);
        toDoList = findViewById(R.id.to_do_list);
        googleCalendarCheckBox = findViewById(R.id.cb_google_calendar);

        findViewById(R.id.button_prev_day).setOnClickListener(v -> moveDays(-1));
        findViewById(R.id.button_next_day).setOnClickListener(v -> moveDays(1));
        findViewById(R.id.button_today).setOnClickListener(v -> {
            selectedDate = truncate(new Date());
            refresh();
        });
        dateView.setOnClickListener(v -> {
            Calendar c = new GregorianCalendar();
            c.setTime(selectedDate);
            new DatePickerDialog(this, (picker, year, month, day) -> {
                c.set(year, month, day);
                selectedDate = truncate(c.getTime());
                refresh();
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        });

        googleCalendarCheckBox.setChecked(AppPreferences.isShowGoogleCalendarEvent());
        googleCalendarCheckBox.setOnClickListener(v -> {
            if (googleCalendarCheckBox.isChecked()) {
                // Checking only asks for the permission; the preference is set to true only in
                // onCalendarChecked.
                CalendarPermissionHelper.requestCalendarPermission(this);
            } else {
                AppPreferences.setShowGoogleCalendarEvent(false);
                refresh();
            }
        });

        toDoList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            openBooking(((TodoListAdapter) parent.getExpandableListAdapter()).getChild(groupPosition, childPosition));
            return true;
        });

        grid = new ScheduleGridView(this);
        ((FrameLayout) findViewById(R.id.grid_base)).addView(grid, 0);
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        grid.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            }
            return false;
        });
        grid.setOnClickListener(v -> onGridClicked(touchX, touchY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the booking screen show when the user comes
        // back.
        refresh();
    }

    /**
     * Clears the time of day, so dates compare equal with equals when they fall on the same day.
     */
    private static Date truncate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private void moveDays(int days) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(selectedDate);
        cal.add(Calendar.DAY_OF_MONTH, days);
        selectedDate = truncate(cal.getTime());
        refresh();
    }

    /**
     * Rebuilds the grid, its cells and the to-do list for the selected date.
     */
    void refresh() {
        dateView.setText(StringUtil.formatDateWeekday(selectedDate));

        // A copy, because addSpecialStylists adds columns to the list it is given.
        stylists = new ArrayList<>(ServiceRepository.getStylists());
        // the non-named column and the kennel column, as the preferences ask
        StylistSpinner.addSpecialStylists(this, stylists);
        // Every column shows the same day, so the date list is the selected day once per column.
        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < stylists.size(); i++) {
            dates.add(selectedDate);
        }
        grid.setOneDayMode(true);
        grid.setSchedule(stylists, dates);
        grid.setScheduleCount(stylists.size());
        grid.setCellHeight(grid.getCellHeight());
        grid.updateTopLabels();
        grid.updateCurrentTime();
        grid.invalidate();

        boolean showEvents = AppPreferences.isShowGoogleCalendarEvent();
        // Cleared and refilled in column order, so columnBookings.get(i) always belongs to grid
        // column i.
        columnBookings.clear();
        cellLayer.removeAllViews();
        for (int i = 0; i < stylists.size(); i++) {
            WeeklySchedule stylist = stylists.get(i);
            // The kennel column takes every booking overlapping the day, not only one stylist's.
            List<Booking> list = new ArrayList<>(stylist.isKennel() ? BookingMgr.findOverlappingOn(selectedDate)
                    : BookingMgr.findForStylistOn(selectedDate, stylist));
            // Calendar events are matched to a column by stylist name, so unnamed columns get
            // none.
            if (showEvents && stylist.getName() != null) {
                list.addAll(calendarUtil.getBookingsForDate(selectedDate, stylist.getName()));
            }
            columnBookings.add(list);
            for (int j = 0; j < list.size(); j++) {
                // cellColor is given the whole column list because the overlap depth depends on
                // the earlier entries.
                addCell(i, list.get(j), cellColor(list, j));
            }
        }

        toDoList.setAdapter(new TodoListAdapter(this, selectedDate,
                BookingMgr.findByDateAndType(selectedDate, null, BookingMgr.BookingType.BookingTypeService),
                BookingMgr.findByDateAndType(selectedDate, null, BookingMgr.BookingType.BookingTypeGeneralAppointment),
                BookingMgr.findOverlappingOn(selectedDate)));
        // All groups start expanded.
        for (int g = 0; g < toDoList.getExpandableListAdapter().getGroupCount(); g++) {
            toDoList.expandGroup(g);
        }
    }

    /**
     * Colour of the j-th cell of a column: calendar events, general appointments and walk-ins
     * have their own colours; a customer booking starting inside earlier bookings of the same
     * column takes the overlap colour of that depth (1 to 4), else the colour of a service menu
     * set up for the schedule, else the booking colour.
     */
    static int cellColor(List<Booking> column, int j) {
        // Order matters: event, then general appointment, then walk-in, then overlap, then service
        // menu, then the plain booking colour.
        Booking booking = column.get(j);
        if (booking.isGoogleCalendarEvent()) {
            return AppPreferences.getScheduleColorGoogleCalendar();
        }
        if (booking.getCustomer() == null && booking.getCustomerId() == null) {
            return AppPreferences.getScheduleColorGeneralAppointment();
        }
        if (booking.isBlankCustomer()) {
            return AppPreferences.getScheduleColorWalkIn();
        }
        // Counts earlier non-event entries of the column whose time range crosses this booking:
        // with A 10:00 to 11:00, B 10:30 to 11:30 and C 10:45 to 11:15 in that order, A gets depth
        // 0, B 1 and C 2; the first of overlapping bookings keeps the normal colour.
        int depth = 0;
        for (int k = 0; k < j; k++) {
            Booking other = column.get(k);
            if (!other.isGoogleCalendarEvent()
                    && other.getStartDateTime().before(booking.getEndDateTime())
                    && booking.getStartDateTime().before(other.getEndDateTime())) {
                depth++;
            }
        }
        // Depths above 4 all use the fourth overlap colour.
        switch (Math.min(depth, 4)) {
            case 1:
                return AppPreferences.getScheduleColorBookingOverlap1();
            case 2:
                return AppPreferences.getScheduleColorBookingOverlap2();
            case 3:
                return AppPreferences.getScheduleColorBookingOverlap3();
            case 4:
                return AppPreferences.getScheduleColorBookingOverlap4();
            default:
                break;
        }
        // Six service menu id and colour pairs; the first pair whose id appears on any of the
        // booking's service menus wins, so pair order is the priority.
        int[][] menuColors = {
                {AppPreferences.getScheduleCellSmId1(), AppPreferences.getScheduleCellSmColor1()},
                {AppPreferences.getScheduleCellSmId2(), AppPreferences.getScheduleCellSmColor2()},
                {AppPreferences.getScheduleCellSmId3(), AppPreferences.getScheduleCellSmColor3()},
                {AppPreferences.getScheduleCellSmId4(), AppPreferences.getScheduleCellSmColor4()},
                {AppPreferences.getScheduleCellSmId5(), AppPreferences.getScheduleCellSmColor5()},
                {AppPreferences.getScheduleCellSmId6(), AppPreferences.getScheduleCellSmColor6()},
        };
        if (booking.getServiceMenuList() != null) {
            for (int[] menuColor : menuColors) {
                for (BookingServiceMenu menu : booking.getServiceMenuList()) {
                    // The Integer id is unboxed for the comparison, which is why the null check
                    // comes first.
                    if (menu.getServiceMenuMasterId() != null && menu.getServiceMenuMasterId() == menuColor[0]) {
                        return menuColor[1];
                    }
                }
            }
        }
        return AppPreferences.getScheduleColorBooking();
    }

    /** Grid offset in pixels of a time on the selected day, within the grid's hours. */
    private int timeToY(Date time) {
        float hour;
        // Times before the day are pinned to the grid's top, and times on a later day to its
        // bottom, so a booking crossing midnight is drawn only up to the end of the grid.
        if (time.before(selectedDate)) {
            hour = grid.getStartHour();
        } else if (!truncate(time).equals(selectedDate)) {
            hour = grid.getStartHour() + grid.getHours();
        } else {
            hour = Math.max(grid.getStartHour(), Math.min(DateFormatter.toDecimalHour(time), grid.getStartHour() + grid.getHours()));
        }
        // Example: a 15-minute interval gives 4 slots per hour; with the grid starting at 8 and a
        // cell height of 30, 10:30 lies 2.5 × 4 × 30 = 300 pixels below the top margin.
        int slotsPerHour = 60 / AppPreferences.getScheduleTimeInterval();
        return grid.getTopMargin() + Math.round((hour - grid.getStartHour()) * slotsPerHour * grid.getCellHeight());
    }

    private void addCell(int column, Booking booking, int color) {
        int top = timeToY(booking.getStartDateTime());
        int bottom = timeToY(booking.getEndDateTime());
        // A booking wholly outside the grid's hours clamps both ends to the same edge and gets no
        // cell.
        if (bottom <= top) {
            return;
        }
        TextView cell = new TextView(this);
        // A one-pixel inset on each side keeps the grid lines visible between cells.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(grid.getCellWidth() - 2, bottom - top - 1);
        lp.leftMargin = grid.getLeftMargin() + grid.getCellWidth() * column + 1;
        lp.topMargin = top + 1;
        cell.setLayoutParams(lp);
        // Only the colour's red, green and blue are used; the transparency always comes from
        // scheduleCellAlpha.
        cell.setBackgroundColor(Color.argb(AppConstants.scheduleCellAlpha, Color.red(color), Color.green(color), Color.blue(color)));
        cell.setGravity(Gravity.TOP | Gravity.START);
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(getResources().getInteger(R.integer.booking_cell_text_size));
        if (AppPreferences.isShowTextOnBookingCell()) {
            cell.setText(cellText(booking));
        }
        cellLayer.addView(cell);
    }

    private String cellText(Booking booking) {
        // Calendar events and general appointments show their memo instead of a name.
        if (booking.isGoogleCalendarEvent() || booking.getCustomer() == null) {
            return booking.getMemo();
        }
        if (booking.isBlankCustomer()) {
            return getString(R.string.walk_in);
        }
        return booking.getCustomer().getName();
    }

    /**
     * A tap on the grid: the column and time under the finger pick the stylist and the slot.
     */
    void onGridClicked(float x, float y) {
        // Ignores taps before the grid has a width and taps on the time or stylist labels.
        if (grid.getCellWidth() <= 0 || x < grid.getLeftMargin() || y < grid.getTopMargin()) {
            return;
        }
        // Example: a left margin of 50 and a cell width of 100 put x = 260 in column 2; a top
        // margin of 40 and a cell height of 30 put y = 145 in slot 3; with the grid starting at 8
        // and a 15-minute interval that is 480 + 45 = 525 minutes, so 8:45.
        int column = (int) ((x - grid.getLeftMargin()) / grid.getCellWidth());
        int slot = (int) ((y - grid.getTopMargin()) / grid.getCellHeight());
        int slotMinutes = AppPreferences.getScheduleTimeInterval();
        int minutes = Math.round(grid.getStartHour() * 60) + slot * slotMinutes;
        // Taps right of the last column or below the grid's last hour select nothing.
        if (column >= stylists.size() || minutes >= Math.round((grid.getStartHour() + grid.getHours()) * 60)) {
            return;
        }
        Calendar cal = new GregorianCalendar();
        cal.setTime(selectedDate);
        // The minutes are added to midnight of the shown day.
        cal.add(Calendar.MINUTE, minutes);
        onSlotSelected(column, cal.getTime());
    }

    /**
     * Opens what lies at that time in that column: nothing gives a new booking (or the pending
     * rebooking), one booking opens it, several are offered in a list.
     */
    void onSlotSelected(int column, Date time) {
        final List<Booking> hits = new ArrayList<>();
        for (Booking booking : columnBookings.get(column)) {
            // A booking counts when it starts at or before the time and ends after it, so one
            // ending exactly at the slot's start is free.
            if (!booking.getStartDateTime().after(time) && booking.getEndDateTime().after(time)) {
                hits.add(booking);
            }
        }
        // A pending rebook always makes a new booking, even in an occupied slot.
        if (hits.isEmpty() || rebookBaseId != null) {
            newBooking(stylists.get(column), time);
        } else if (hits.size() == 1) {
            openBooking(hits.get(0));
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.booking);
            builder.setAdapter(new BookingListAdapter(this, hits), (dialog, which) -> openBooking(hits.get(which)));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void newBooking(final WeeklySchedule stylist, final Date start) {
        // In checkout mode only existing bookings can be picked, so free slots do nothing.
        if (fromCheckout) {
            return;
        }
        final Booking booking = new Booking();
        booking.setStylist(stylist);
        booking.setStylistId2(stylist.getId());
        booking.setStartDateTime(start);
        Calendar end = new GregorianCalendar();
        end.setTime(start);
        // The default length is in hours: 1.5 gives 90 minutes.
        end.add(Calendar.MINUTE, Math.round(AppPreferences.getDefaultBookingLength() * 60));
        booking.setEndDateTime(end.getTime());

        if (rebookBaseId != null) {
            Booking base = BookingMgr.findById(rebookBaseId);
            // Cleared before the lookup, so the rebook is used once even when its base booking no
            // longer exists; it then falls back to the choice dialog below.
            rebookBaseId = null;
            if (base != null) {
                booking.setRebookBookingId(base.getId());
                booking.setCustomer(base.getCustomer());
                booking.setCustomerId(base.getCustomerId());
                startAppointment(booking);
                return;
            }
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(StringUtil.formatTime(start));
        builder.setItems(new CharSequence[]{getString(R.string.booking), getString(R.string.general_appointment)}, (dialog, which) -> {
            // Choosing general appointment leaves the booking with no customer and no customer id,
            // which is what AppointmentActivity and cellColor treat as general.
            if (which == 0) {
                // customer booking: starts as a walk-in until a customer is chosen
                Customer walkIn = new Customer(-10);
                booking.setCustomer(walkIn);
                booking.setCustomerId(walkIn.getId());
            }
            startAppointment(booking);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    void openBooking(Booking booking) {
        if (booking.isGoogleCalendarEvent()) {
            // Calendar events open in whatever app handles the event link; if none does, nothing
            // happens.
            Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, booking.getGoogleCalendarEventId()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return;
        }
        // In checkout mode the tapped booking is handed back instead of being opened.
        if (fromCheckout) {
            Intent result = new Intent();
            result.putExtra("booking", booking);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        startAppointment(booking);
    }

    private void startAppointment(Booking booking) {
        Intent intent = new Intent(this, AppointmentActivity.class);
        intent.putExtra("booking", booking);
        startActivityForResult(intent, REQUEST_APPOINTMENT);
    }

    private void startRebook(Integer baseId) {
        if (baseId == null) {
            return;
        }
        rebookBaseId = baseId;
        Toast.makeText(this, R.string.msg_select_rebook_slot, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The booking screen asks for a rebook; the next tapped slot then starts it.
        if (requestCode == REQUEST_APPOINTMENT && resultCode == RESULT_REBOOK && data != null) {
            startRebook((Integer) data.getSerializableExtra("intent.rebook.base"));
        }
    }

    /** Calendar permission granted: show the device calendar's events. */
    void onCalendarChecked() {
        // Called once the calendar permission is granted; the preference and check box are set
        // together, then the events are drawn.
        AppPreferences.setShowGoogleCalendarEvent(true);
        googleCalendarCheckBox.setChecked(true);
        refresh();
    }

    /** Calendar permission refused: the events stay hidden. */
    void uncheckGoogleCalendar() {
        // Called when the permission is refused; the check box goes back to unchecked so it
        // matches the preference.
        AppPreferences.setShowGoogleCalendarEvent(false);
        googleCalendarCheckBox.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper reads the request code and the results and calls back into this activity.
        CalendarPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
}
