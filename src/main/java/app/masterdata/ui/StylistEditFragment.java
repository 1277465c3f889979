/*
 * Edits a stylist's working weekdays, per-day start and end times and individual days off, and
 * writes them through StylistMgr and DayOffMgr. createView inflates the layout, and bindViews
 * wires the views; after the calendar's first layout, bindViews calls resetForm to load salon
 * defaults. bindEntity fills the form from a WeeklySchedule, and saveForm reads the views back
 * into one. Days are indexed 1 to 7 as Calendar.DAY_OF_WEEK numbers (1 Sunday, 2 Monday, 7
 * Saturday), and four lookup methods turn that index into the matching view. Salon hours and
 * closed days come from AppPreferences; whenever a day checkbox changes, updateClosedDates redraws
 * which dates of the shown month are disabled.
 */
package app.masterdata.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.StylistDayOff;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;

import app.receipt.BusinessDayHourDialogFragment;

import app.data.BookingMgr;
import app.data.DayOffMgr;
import app.data.StylistCommissionMgr;
import app.data.StylistMgr;

import app.support.AvailabilityChecker;
import app.support.DebugLog;

import app.dialog.ThemedTimePickerDialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

/**
 * stylist data entry
 *
 */
public class StylistEditFragment extends MasterDataEditFragment implements BusinessDayHourDialogFragment.OnDialogClosedListener {

    // tag
    private static final String TAG = "StylistEditFragment";


    // fields
    EditText nameEdit;
    /**
     * One checkbox per weekday. The listener treats a checked box as a working day: it enables
     * that day's time views and hides its off label.
     */
    CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox, sunCheckBox;
    /**
     * The form keeps edited start times only as this formatted text; getStartTime, getEndTime and
     * validateHours parse it back.
     */
    TextView monStartView, tueStartView, wedStartView, thuStartView, friStartView, satStartView, sunStartView;
    TextView monEndView, tueEndView, wedEndView, thuEndView, friEndView, satEndView, sunEndView;
    /**
     * Shown in place of a day's times when its checkbox is unchecked. The text reads day_close
     * when the salon is closed that weekday and day_off otherwise.
     */
    TextView monOffLabel, tueOffLabel, wedOffLabel, thuOffLabel, friOffLabel, satOffLabel, sunOffLabel;
    /**
     * Multi-selection calendar: selected dates are the stylist's individual days off, which
     * saveForm stores. Disabled dates are set by updateClosedDates.
     */
    MaterialCalendarView calendarView;
    boolean clearing; // used to skip the closed date update while resetting the form

    /*
        dialog closed interface
     */
    @Override
    public void onHoursDialogClosed(DialogInterface dialog) {
        if (!isAdded()) { // if fragment is not attached to activity, escape otherwise get java exception
            return;
        }
        DebugLog.logDebug(TAG, "salon day hour dialog closed");
        // Refills the form after the hours dialog closes so it re-reads salon hours and close
        // flags from AppPreferences. With no current item, the salon defaults are loaded instead.
        if (currentItem != null) {
            bindEntity(currentItem);
        } else {
            resetForm();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebug(TAG, "onResume");
        // Re-reads each day's close flag on every resume, so the off labels' colour and wording
        // follow the current salon settings.
        for (int i = 1; i <= 7; i++) {
            TextView tv = getOffLabel(i);
            tv.setBackgroundColor(
                    BaseApplication.IS_LIGHT_THEME ? getResources().getColor(R.color.pane_background)
                            : Color.WHITE);
            if (AppPreferences.isCloseFlagByDay(i)) {
                tv.setText(getString(R.string.day_close));
            } else {
                tv.setText(getString(R.string.day_off));
            }
        }
    }

    /*
        view generation
     */
    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.stylist_edit_fragment, container, false);
    }
    @Override
    protected void bindViews(Bundle savedInstanceState) {

        // bind fields
        nameEdit = (EditText)rootView.findViewById(R.id.name);

        monCheckBox = (CheckBox)rootView.findViewById(R.id.mon);
        tueCheckBox = (CheckBox)rootView.findViewById(R.id.tue);
        wedCheckBox = (CheckBox)rootView.findViewById(R.id.wed);
        thuCheckBox = (CheckBox)rootView.findViewById(R.id.thu);
        friCheckBox = (CheckBox)rootView.findViewById(R.id.fri);
        satCheckBox = (CheckBox)rootView.findViewById(R.id.sat);
        sunCheckBox = (CheckBox)rootView.findViewById(R.id.sun);

        // The ids used here must match those that getStartTime and getEndTime test to pick a
        // weekday's salon hours.
        monStartView = (TextView)rootView.findViewById(R.id.mon_start);
        tueStartView = (TextView)rootView.findViewById(R.id.tue_start);
        wedStartView = (TextView)rootView.findViewById(R.id.wed_start);
        thuStartView = (TextView)rootView.findViewById(R.id.thu_start);
        friStartView = (TextView)rootView.findViewById(R.id.fri_start);
        satStartView = (TextView)rootView.findViewById(R.id.sat_start);
        sunStartView = (TextView)rootView.findViewById(R.id.sun_start);
        monEndView = (TextView)rootView.findViewById(R.id.mon_end);
        tueEndView = (TextView)rootView.findViewById(R.id.tue_end);
        wedEndView = (TextView)rootView.findViewById(R.id.wed_end);
        thuEndView = (TextView)rootView.findViewById(R.id.thu_end);
        friEndView = (TextView)rootView.findViewById(R.id.fri_end);
        satEndView = (TextView)rootView.findViewById(R.id.sat_end);
        sunEndView = (TextView)rootView.findViewById(R.id.sun_end);

        monOffLabel = (TextView)rootView.findViewById(R.id.mon_off_label);
        tueOffLabel = (TextView)rootView.findViewById(R.id.tue_off_label);
        wedOffLabel = (TextView)rootView.findViewById(R.id.wed_off_label);
        thuOffLabel = (TextView)rootView.findViewById(R.id.thu_off_label);
        friOffLabel = (TextView)rootView.findViewById(R.id.fri_off_label);
        satOffLabel = (TextView)rootView.findViewById(R.id.sat_off_label);
        sunOffLabel = (TextView)rootView.findViewById(R.id.sun_off_label);

        // add listener
        for(int i=1; i<=7; i++) {
            // dayCheckedListener and timeClickListener are initialized as fields, so they exist by
            // now. One listener of each kind serves all seven days and works out the day from the
            // view it receives.
            getDayCheckBox(i).setOnCheckedChangeListener(dayCheckedListener);
            getStartTimeView(i).setOnClickListener(timeClickListener);
            getEndTimeView(i).setOnClickListener(timeClickListener);
            getOffLabel(i).setBackgroundColor(
                    BaseApplication.IS_LIGHT_THEME ? getResources().getColor(R.color.pane_background)
                    : Color.WHITE);
        }

        // action for for Salon Hour Edit
        rootView.findViewById(R.id.business_hour).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This fragment is set as the dialog's target with request code 1, and
                // onHoursDialogClosed is its side of the OnDialogClosedListener contract.
                BusinessDayHourDialogFragment dialog = new BusinessDayHourDialogFragment();
                dialog.setTargetFragment(StylistEditFragment.this, 1);
                dialog.show(getActivity().getSupportFragmentManager(), "businessDayHourDialogFragment");
            }
        });

        // bind calendar
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendar);
        calendarView.state().edit().setFirstDayOfWeek(AppPreferences.getCalendarStartDayOfWeek()).commit();
        // Multiple selection lets several days off be picked; saveForm stores every selected date.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                DebugLog.logDebugFormatted(TAG, "current day %s", calendarView.getCurrentDate());
                // Disabled dates are computed for one month at a time, so paging to another month
                // recomputes them for that month.
                updateClosedDates(date.getDate());
            }
        });
        calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the body runs only on the first layout
                // pass and not on later relayouts.
                calendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DebugLog.logDebug(TAG, "calendar loaded");
                resetForm();
            }
        });
    }

    /*
        update form
     */
    @Override
    protected void resetForm() {

        // While clearing is true, the checkbox listener skips updateClosedDates, so the setChecked
        // calls below do not each rebuild the decorator. A single call at the end covers all of
        // them.
        clearing = true;

        nameEdit.setText("");

        for (int i = 1; i <= 7; i++) {
            // Every day the salon is open starts checked and editable. A salon-closed day is
            // unchecked and locked, and every day shows the salon's open and close times.
            getDayCheckBox(i).setChecked(!AppPreferences.isCloseFlagByDay(i));
            getDayCheckBox(i).setEnabled(!AppPreferences.isCloseFlagByDay(i));
            getStartTimeView(i).setText(StringUtil.formatTime(AppPreferences.getOpenTimeByDay(i)));
            getEndTimeView(i).setText(StringUtil.formatTime(AppPreferences.getCloseTimeByDay(i)));
            TextView tv = getOffLabel(i);
            if (AppPreferences.isCloseFlagByDay(i)) {
                tv.setText(getString(R.string.day_close));
            } else {
                tv.setText(getString(R.string.day_off));
            }
        }

        calendarView.clearSelection();
        // The calendar returns to the current month with no dates picked before the disabled days
        // are recomputed for that month.
        calendarView.setCurrentDate(new Date());
        updateClosedDates(new Date());

        clearing = false;
    }

    @Override
    protected void bindEntity(BaseEntity entity) {
        WeeklySchedule stylist = (WeeklySchedule) entity;
        nameEdit.setText(stylist.getName());

        for (int i = 1; i <= 7; i++) {
            // A box is checked only when the schedule reports the day not enabled and the salon is
            // open that day. For example, day 4 with isDayEnabled(4) false and no close flag gives
            // a checked Wednesday box; a salon-closed day is always unchecked and disabled.
            boolean isOff = !stylist.isDayEnabled(i)
                    && !AppPreferences.isCloseFlagByDay(i);
            getDayCheckBox(i).setChecked(isOff);
            getDayCheckBox(i).setEnabled(!AppPreferences.isCloseFlagByDay(i));
            getStartTimeView(i).setText(StringUtil.formatTime(stylist.getStartDateForDay(i)));
            getEndTimeView(i).setText(StringUtil.formatTime(stylist.getEndDateForDay(i)));
            TextView tv = getOffLabel(i);
            if (AppPreferences.isCloseFlagByDay(i)) {
                tv.setText(getString(R.string.day_close));
            } else {
                tv.setText(getString(R.string.day_off));
            }
        }

        // clearing stays false here, so each checkbox change above has already triggered
        // updateClosedDates. This call redraws once more after moving to today's month.
        calendarView.setCurrentDate(new Date());
        calendarView.clearSelection();
        updateClosedDates(new Date());
        // Each stored day off of this stylist becomes a selected date, including dates outside the
        // shown month.
        List<StylistDayOff> closeDays = DayOffMgr.listByStylist(stylist.getId(), false);
        for (StylistDayOff closeDay : closeDays) {
            CalendarDay day = CalendarDay.from(closeDay.getOffDate());
            calendarView.setDateSelected(day, true);
        }
    }

    // disable the days of the shown month on which the stylist is off or the salon is closed
    private void updateClosedDates(Date date) {

        List<CalendarDay> closedDate = new ArrayList<CalendarDay>();
        // The time is cut to midnight so that cal.getTime() can equal stored off dates. contains
        // below uses Date.equals, which compares exact milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The day count is read before moving to day 1, and both fall in the same month. For
        // example, a non-leap February gives 28, so the loop visits each day of that month once.
        int numOfDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1); // get at beginning of month
        DebugLog.logDebugFormatted(TAG, "first day of month %s", cal.getTime().toString());

        // by adhoc day off get
        List<Date> dateOfAdhoc = new ArrayList<Date>();
        // These dates come from the list for id -20, not from the stylist being edited, and they
        // are disabled regardless of the checkboxes.
        List<StylistDayOff> adhocLists = DayOffMgr.listByStylist(-20, false);
        for (StylistDayOff adhocList : adhocLists) {
            dateOfAdhoc.add(adhocList.getOffDate());
            DebugLog.logDebugFormatted(TAG, "add close adhoc : %s", StringUtil.formatDateTime(adhocList.getOffDate()));
        }

        for (int i = 1; i <= numOfDays; i++) {
            // DAY_OF_WEEK yields 1 (Sunday) to 7 (Saturday), the same index the view lookups take.
            int day = cal.get(Calendar.DAY_OF_WEEK);
            DebugLog.logDebugFormatted(TAG, "check close dates : %s", StringUtil.formatDateTime(cal.getTime()));
            // A date is disabled when its weekday box is unchecked, when the salon is closed that
            // weekday, or when it is one of the ad hoc dates. For example, with Monday unchecked,
            // every Monday of the month is added.
            if ((!isDayChecked(day)
                    || AppPreferences.isCloseFlagByDay(day))
                    || dateOfAdhoc.contains(cal.getTime())) {
                CalendarDay closed = CalendarDay.from(cal);
                DebugLog.logDebugFormatted(TAG, "off %s", closed.toString());
                closedDate.add(closed);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // the shown month's closed days are drawn disabled
        calendarView.removeDecorators();
        // Earlier decorators were removed just above, so dates from older settings or another
        // month are dropped. This decorator checks days against this call's closedDate list.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return closedDate.contains(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });
    }

    // day off checkbox
    CompoundButton.OnCheckedChangeListener dayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The day is found by comparing view ids, so the seven checkboxes need distinct ids;
            // the loop stops at the first match.
            for (int day = 1; day <= 7; day++) {
                if (getDayCheckBox(day).getId() == buttonView.getId()) {
                    getStartTimeView(day).setEnabled(isChecked);
                    getEndTimeView(day).setEnabled(isChecked);
                    TextView tv = getOffLabel(day);
                    tv.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    if (AppPreferences.isCloseFlagByDay(day)) {
                        tv.setText(getString(R.string.day_close));
                    } else {
                        tv.setText(getString(R.string.day_off));
                    }
                    // Unchecking resets that day's times to the salon's open and close times, so
                    // checking the box again starts from salon hours.
                    if (!isChecked) {
                        getStartTimeView(day).setText(
                                StringUtil.formatTime(AppPreferences.getOpenTimeByDay(day)));
                        getEndTimeView(day).setText(
                                StringUtil.formatTime(AppPreferences.getCloseTimeByDay(day)));
                    }
                    break;
                }
            }
            // Skipped during resetForm, which redraws once at its end.
            if(!clearing) {
                DebugLog.logDebug(TAG, "onCheckedChange when not clearing");
                updateClosedDates(calendarView.getCurrentDate().getDate());
            }
        }
    };

    // time visibility
    private boolean isDayChecked(int day) {
        return getDayCheckBox(day).isChecked();
    }

    /**
     * Maps a Calendar day number to its checkbox: 2 is Monday through 7 Saturday, and 1 or any
     * other value gives Sunday.
     */
    private CheckBox getDayCheckBox(int day) {
        if (day == 2) {
            return monCheckBox;
        }
        if (day == 3) {
            return tueCheckBox;
        }
        if (day == 4) {
            return wedCheckBox;
        }
        if (day == 5) {
            return thuCheckBox;
        }
        if (day == 6) {
            return friCheckBox;
        }
        if (day == 7) {
            return satCheckBox;
        }
        return sunCheckBox;
    }

    /**
     * Same day mapping as getDayCheckBox; any value outside 2 to 7 returns the Sunday label.
     */
    private TextView getOffLabel(int day) {
        if (day == 2) {
            return monOffLabel;
        }
        if (day == 3) {
            return tueOffLabel;
        }
        if (day == 4) {
            return wedOffLabel;
        }
        if (day == 5) {
            return thuOffLabel;
        }
        if (day == 6) {
            return friOffLabel;
        }
        if (day == 7) {
            return satOffLabel;
        }
        return sunOffLabel;
    }

    // time get
    private TextView getStartTimeView(int day) {
        if (day == 2) {
            return monStartView;
        }
        if (day == 3) {
            return tueStartView;
        }
        if (day == 4) {
            return wedStartView;
        }
        if (day == 5) {
            return thuStartView;
        }
        if (day == 6) {
            return friStartView;
        }
        if (day == 7) {
            return satStartView;
        }
        return sunStartView;
    }

    /**
     * Same day mapping; any value outside 2 to 7 returns the Sunday end view.
     */
    private TextView getEndTimeView(int day) {
        if (day == 2) {
            return monEndView;
        }
        if (day == 3) {
            return tueEndView;
        }
        if (day == 4) {
            return wedEndView;
        }
        if (day == 5) {
            return thuEndView;
        }
        if (day == 6) {
            return friEndView;
        }
        if (day == 7) {
            return satEndView;
        }
        return sunEndView;
    }

    // null when the start time equals the salon opening time of that day
    private Date getStartTime(TextView tv) {
        // Compares the shown time with the salon opening time of the weekday chosen by the view's
        // id; any id other than Monday to Saturday falls to Sunday. A match, such as 09:00 against
        // a 09:00 opening, returns null; otherwise the parsed time is returned.
        Date time = StringUtil.parseFlexibleDate(tv.getText().toString());

        boolean ds = AvailabilityChecker.isSameTime(time,
                (tv.getId() == R.id.mon_start) ? AppPreferences.getMonOpenTime()
                        : (tv.getId() == R.id.tue_start) ? AppPreferences.getTueOpenTime()
                        : (tv.getId() == R.id.wed_start) ? AppPreferences.getWedOpenTime()
                        : (tv.getId() == R.id.thu_start) ? AppPreferences.getThuOpenTime()
                        : (tv.getId() == R.id.fri_start) ? AppPreferences.getFriOpenTime()
                        : (tv.getId() == R.id.sat_start) ? AppPreferences.getSatOpenTime()
                        : AppPreferences.getSunOpenTime());

        if (ds) {
            return null;
        } else {
            return time;
        }
    }

    // null when the end time equals the salon closing time of that day
    private Date getEndTime(TextView tv) {
        // Same as getStartTime but against the salon closing time; any id other than Monday to
        // Saturday is compared with Sunday's close.
        Date time = StringUtil.parseFlexibleDate(tv.getText().toString());

        boolean ds = AvailabilityChecker.isSameTime(time,
                (tv.getId() == R.id.mon_end) ? AppPreferences.getMonCloseTime()
                        : (tv.getId() == R.id.tue_end) ? AppPreferences.getTueCloseTime()
                        : (tv.getId() == R.id.wed_end) ? AppPreferences.getWedCloseTime()
                        : (tv.getId() == R.id.thu_end) ? AppPreferences.getThuCloseTime()
                        : (tv.getId() == R.id.fri_end) ? AppPreferences.getFriCloseTime()
                        : (tv.getId() == R.id.sat_end) ? AppPreferences.getSatCloseTime()
                        : AppPreferences.getSunCloseTime());

        if (ds) {
            return null;
        } else {
            return time;
        }
    }

    private boolean isTimeRangeValid(TextView sTv, TextView eTv) {
        // Parses both texts and passes them to AvailabilityChecker.isAfter with the end first.
        // validateHours calls this for all seven days, whether or not they are checked.
        Date slotStart = StringUtil.parseFlexibleDate(sTv.getText().toString());
        Date slotEnd = StringUtil.parseFlexibleDate(eTv.getText().toString());
        return AvailabilityChecker.isAfter(slotEnd, slotStart);
    }

    // time set
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        // The last dialog this listener opened, kept so that a second tap while it is showing
        // opens nothing.
        private ThemedTimePickerDialog dialog;

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // Blank or unparsable text opens no picker, so the picker always starts from a parsed
            // time.
            if ((dialog != null && dialog.isShowing()) || StringUtil.isBlankInput(tv)) {
                return;
            }
            Calendar c = Calendar.getInstance();
            Date date = StringUtil.parseFlexibleDate(tv.getText().toString());
            if(date == null) {
                return;
            }
            c.setTime(date);
            // The picker starts at the shown hour and minute; the last argument is true only when
            // the time-format preference code is "0".
            dialog = new ThemedTimePickerDialog(getActivity(),
                    (timePicker, hour, minute) -> applyTime(c, tv, timePicker, hour, minute),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), "0".equals(AppPreferences.getTimeFormatCode()));
            dialog.show();
        }

        private void applyTime(Calendar c, TextView tv, TimePicker view, int hourOfDay,
                                           int minute) {
            // Writes the picked time into the captured Calendar, keeping its date part, and then
            // formats it into the view.
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            String oldTime = tv.getText().toString();
            tv.setText(StringUtil.formatTime(c.getTime()));

            // validate hours
            if (!validateHours()) {
                // validateHours reads every day's text, so the new value is put in place first. If
                // any day fails, the previous text is restored; validateHours has already shown
                // the error.
                tv.setText(oldTime);
            }
        }
    };

    /**
     * Runs three checks in order and stops at the first failure, showing its message. The first
     * check is every day's start against its end. The second compares each checked day's start
     * with the salon opening time, and the third compares each checked day's end with the salon
     * closing time. Unchecked days skip the last two checks.
     */
    private boolean validateHours() {
        //validate start / end time
        if (!(isTimeRangeValid(monStartView, monEndView)
                && isTimeRangeValid(tueStartView, tueEndView)
                && isTimeRangeValid(wedStartView, wedEndView)
                && isTimeRangeValid(thuStartView, thuEndView)
                && isTimeRangeValid(friStartView, friEndView)
                && isTimeRangeValid(satStartView, satEndView)
                && isTimeRangeValid(sunStartView, sunEndView))) {
            showError(R.string.msg_start_must_before_end);
            return false;
        }

        //validate start / end with salon open/close
        if (isDayChecked(2) && AvailabilityChecker.isAfter(AppPreferences.getMonOpenTime(), StringUtil.parseFlexibleDate(monStartView.getText().toString()))
                || (isDayChecked(3) && AvailabilityChecker.isAfter(AppPreferences.getTueOpenTime(), StringUtil.parseFlexibleDate(tueStartView.getText().toString())))
                || (isDayChecked(4) && AvailabilityChecker.isAfter(AppPreferences.getWedOpenTime(), StringUtil.parseFlexibleDate(wedStartView.getText().toString())))
                || (isDayChecked(5) && AvailabilityChecker.isAfter(AppPreferences.getThuOpenTime(), StringUtil.parseFlexibleDate(thuStartView.getText().toString())))
                || (isDayChecked(6) && AvailabilityChecker.isAfter(AppPreferences.getFriOpenTime(), StringUtil.parseFlexibleDate(friStartView.getText().toString())))
                || (isDayChecked(7) && AvailabilityChecker.isAfter(AppPreferences.getSatOpenTime(), StringUtil.parseFlexibleDate(satStartView.getText().toString())))
                || (isDayChecked(1) && AvailabilityChecker.isAfter(AppPreferences.getSunOpenTime(), StringUtil.parseFlexibleDate(sunStartView.getText().toString())))) {
            showError(R.string.msg_start_must_after_open);
            return false;
        }

        // && binds tighter than ||, so each day's term counts only when that day is checked.
        if (isDayChecked(2) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(monEndView.getText().toString()), AppPreferences.getMonCloseTime())
                || (isDayChecked(3) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(tueEndView.getText().toString()), AppPreferences.getTueCloseTime()))
                || (isDayChecked(4) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(wedEndView.getText().toString()), AppPreferences.getWedCloseTime()))
                || (isDayChecked(5) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(thuEndView.getText().toString()), AppPreferences.getThuCloseTime()))
                || (isDayChecked(6) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(friEndView.getText().toString()), AppPreferences.getFriCloseTime()))
                || (isDayChecked(7) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(satEndView.getText().toString()), AppPreferences.getSatCloseTime()))
                || (isDayChecked(1) && AvailabilityChecker.isAfter(StringUtil.parseFlexibleDate(sunEndView.getText().toString()), AppPreferences.getSunCloseTime()))) {
            showError(R.string.msg_end_must_before_close);
            return false;
        }

        return true;
    }

    /*
        update stylist
     */
    @Override
    protected void saveForm(boolean isNew) {
        // For a new stylist, a fresh WeeklySchedule replaces this value below, so only edits of an
        // existing stylist write into currentItem.
        WeeklySchedule stylist = (WeeklySchedule) currentItem;

        // A blank name stops the save before anything is written.
        if (StringUtil.isBlankInput(nameEdit)) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
            return;
        }

        if (isNew) {
            stylist = new WeeklySchedule();
        }
        stylist.setName(nameEdit.getText().toString());

        // Each flag is stored as the negation of its checkbox; for example, a checked Monday box
        // saves setMonFlg(false).
        stylist.setMonFlg(!monCheckBox.isChecked());
        stylist.setTueFlg(!tueCheckBox.isChecked());
        stylist.setWedFlg(!wedCheckBox.isChecked());
        stylist.setThuFlg(!thuCheckBox.isChecked());
        stylist.setFriFlg(!friCheckBox.isChecked());
        stylist.setSatFlg(!satCheckBox.isChecked());
        stylist.setSunFlg(!sunCheckBox.isChecked());

        // Times equal to that day's salon hours are stored as null through getStartTime and
        // getEndTime.
        stylist.setMonStart(getStartTime(monStartView));
        stylist.setTueStart(getStartTime(tueStartView));
        stylist.setWedStart(getStartTime(wedStartView));
        stylist.setThuStart(getStartTime(thuStartView));
        stylist.setFriStart(getStartTime(friStartView));
        stylist.setSatStart(getStartTime(satStartView));
        stylist.setSunStart(getStartTime(sunStartView));

        stylist.setMonEnd(getEndTime(monEndView));
        stylist.setTueEnd(getEndTime(tueEndView));
        stylist.setWedEnd(getEndTime(wedEndView));
        stylist.setThuEnd(getEndTime(thuEndView));
        stylist.setFriEnd(getEndTime(friEndView));
        stylist.setSatEnd(getEndTime(satEndView));
        stylist.setSunEnd(getEndTime(sunEndView));

        if (isNew) {
            StylistMgr.register(stylist);
            DebugLog.logDebugFormatted(TAG, "new stylist id : %d", stylist.getId());
        } else {
            StylistMgr.update(stylist);
            // An existing stylist's days off are deleted and then rebuilt from the calendar
            // selection, so dates that are no longer selected are removed. A new stylist skips the
            // delete.
            DayOffMgr.deleteByStylist(stylist.getId());
        }

        // day off
        for (CalendarDay day : calendarView.getSelectedDates()) {
            // The id read here is the one the stylist holds after StylistMgr.register or update.
            DayOffMgr.insert(new StylistDayOff(stylist.getId(), day.getDate()));
        }

        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
        updateView();
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }

    // update changes
    @Override
    protected void updateEntity() {
        // Persists currentItem as it stands, without reading the form fields.
        StylistMgr.update((WeeklySchedule) currentItem);
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }

    /*
    delete
     */
    @Override
    protected void deleteEntity() {
        // Removes the stylist, then its days off and commission rows, matched by the same id.
        StylistMgr.delete((WeeklySchedule) currentItem);
        DayOffMgr.deleteByStylist(currentItem.getId());
        StylistCommissionMgr.deleteByStylistId(currentItem.getId());
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }

    @Override
    protected boolean canDelete() {
        boolean delete = false;
        // Deletion is allowed only when BookingMgr finds no bookings for this stylist. Otherwise
        // the in-use message names booking and service record as the data still using it.
        if (BookingMgr.findByStylist(currentItem.getId()).size() == 0) {
            delete = true;
        }
        if (!delete) {
            showMessage(String.format(inUseMessageFormat,
                    ((WeeklySchedule) currentItem).getName(),
                    getString(R.string.booking) + ", " + getString(R.string.service_record)));
        }
        return delete;
    }

}
