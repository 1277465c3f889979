/*
 * Lets the user edit one booking's date, start and end times, and turn it into a series of repeat
 * bookings. onCreateView reads the booking from the activity intent and wires up the views. It
 * fills the repeat spinner in a fixed order that createRepeatBookings relies on: index 0 is the
 * same day of the month, index 1 is the same weekday of the month, and later indices are every 1
 * to 10 weeks. getStartEndCalendars turns the date and time fields into two calendars.
 * deleteBooking and createRepeatBookings write through BookingMgr and mirror each change to Google
 * Calendar when that setting is on.
 */
package app.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.MaterialIconButton;
import au.com.alrirex.util.widget.StylistSpinner;

import app.data.BookingMgr;
import app.support.DebugLog;
import app.support.PetHelper;

import app.dialog.ThemedTimePickerDialog;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class AppointmentFragment extends BaseFragment {
    private static final String TAG = "AppointmentCommonFragment";

    protected AppointmentActivity activity;

    protected StylistSpinner stylistSpinner;
    TextView bookDateView;
    TextView startTimeView;
    TextView endTimeView;
    EditText memoView;
    CheckBox repeatCheckBox;
    LinearLayout kennelTimeLayout;

    GoogleCalendarUtil calendarSync;


    protected Booking booking;
    protected Booking baseBooking; // base of rebooking


    Button serviceRecordButton;

    // buttons
    protected Button saveButton;
    protected Button deleteButton;

    private Spinner repeatSpinner;
    private Spinner repeatTimesSpinner;
    TextView repeatStartDateView;
    TextView repeatStartTimeView;
    TextView repeatEndDateView;
    TextView repeatEndTimeView;

    /**
     * One listener serves both the start and end time fields. Its pickerDialog field is shared
     * between them, so a second tap while a picker is open does nothing.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        ThemedTimePickerDialog pickerDialog;

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // A blank field or text that parses to no date opens no picker, because the dialog's
            // start hour and minute come from that parsed value.
            if ((pickerDialog != null && pickerDialog.isShowing()) || StringUtil.isBlankInput(tv)) {
                return;
            }
            Calendar cal = Calendar.getInstance();
            Date d = StringUtil.parseFlexibleDate(tv.getText().toString());
            if (d == null) {
                return;
            } else {
                cal.setTime(d);
            }

            // The captured calendar keeps the date part of the parsed text. Only hour and minute
            // are replaced when the user confirms, and the picker is in 24-hour form only when the
            // stored time format code is "0".
            pickerDialog = new ThemedTimePickerDialog(getActivity(), (view, hourOfDay, minute) -> setPickedTime(cal, tv, view, hourOfDay, minute), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), "0".equals(AppPreferences.getTimeFormatCode()));
            pickerDialog.show();
        }

        // Writes just the time back into the field, formatted by StringUtil.formatTime. For
        // example, picking 15:30 on a field reading 09:00 changes it to the 15:30 time.
        private static void setPickedTime(Calendar cal, TextView tv, TimePicker view, int hourOfDay, int minute) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            tv.setText(StringUtil.formatTime(cal.getTime()));
        }
    };


    /**
     * Create repeat booking
     */
    List<Long> createRepeatBookings() {
        // Needs a booking that has already been saved, since its own id becomes the master id.
        // Returns the start times in milliseconds of the new copies only, not of the original
        // booking.
        List<Long> list = new ArrayList<Long>();
        DebugLog.logDebug(TAG, "repeat booking : master id " + booking.getId());

        // The master id is set and stored before the loop, so every copy() below is taken from a
        // booking that already carries it.
        booking.setMasterBookingId(booking.getId());
        BookingMgr.update(booking);

        // The pets are loaded once, from the original booking, and the same list is saved against
        // each copy.
        List pets = null;
        if (AppFlavor.isTapGroom()) {
            pets = PetHelper.loadPetsForBill(booking);
        }

        final Calendar startCal = new GregorianCalendar();
        final Calendar endCal = new GregorianCalendar();
        startCal.setTime(booking.getStartDateTime());
        endCal.setTime(booking.getEndDateTime());
        // spinner entries start at 2; the original booking counts as the first one
        int times = repeatTimesSpinner.getSelectedItemPosition() + 2;
        DebugLog.logDebug(TAG, "repeat " + times + "times");

        //save booking date date for last date and select the correct next date in the monthly option.
        int repDay = startCal.get(Calendar.DAY_OF_WEEK);
        // These three values stay fixed for the whole loop, so a short month does not shift later
        // dates. For example, a booking on Jan 31 becomes Feb 28 (or Feb 29), then Mar 31, because
        // each step resets to day 31 or to the month's last day.
        int repWeekofMonth = startCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        int repDayofMonth = startCal.get(Calendar.DAY_OF_MONTH);
        // Each pass moves both calendars forward from the previous copy and inserts one new
        // booking. With the default count selection, index 3 (label "5"), times is 5 and the loop
        // makes 4 copies.
        for (int i = 0; i < times - 1; i++) {
            if (repeatSpinner.getSelectedItemPosition() == 0) {
                startCal.add(Calendar.MONTH, 1);
                endCal.add(Calendar.MONTH, 1);
                if (startCal.getActualMaximum(Calendar.DAY_OF_MONTH) < repDayofMonth) {

                    // same date next month, if that date not exist, last date of next month
                    startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    startCal.set(Calendar.DAY_OF_MONTH, repDayofMonth);
                    endCal.set(Calendar.DAY_OF_MONTH, repDayofMonth);
                }

            } else if (repeatSpinner.getSelectedItemPosition() == 1) {
                // Same weekday and the same week number of the month. In lenient mode, asking for
                // a 5th weekday that the month lacks rolls into the next month, so the result's
                // week number comes out as 1.
                startCal.add(Calendar.MONTH, 1);
                startCal.set(Calendar.DAY_OF_WEEK, repDay);
                startCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, repWeekofMonth);
                DebugLog.logDebug(TAG, "fixed repeat date1 : " + startCal.getTime());
                endCal.add(Calendar.MONTH, 1);
                endCal.set(Calendar.DAY_OF_WEEK, repDay);
                endCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, repWeekofMonth);


                // A changed week number marks that rollover. The date is then moved back one month
                // and set to the previous occurrence, so a 5th-weekday booking falls on the 4th
                // such weekday in that month.
                if (startCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) != repWeekofMonth) {
                    DebugLog.logDebug(TAG, "Date Not Exist");
                    // skip the 5th wednesday of the month, take the 4th wednesday instead.
                    startCal.add(Calendar.MONTH, -1);
                    startCal.set(Calendar.DAY_OF_WEEK, repDay);
                    startCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, repWeekofMonth - 1);

                    endCal.add(Calendar.MONTH, -1);
                    endCal.set(Calendar.DAY_OF_WEEK, repDay);
                    endCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, repWeekofMonth - 1);
                    DebugLog.logDebug(TAG, "fixed repeat date2 : " + startCal.getTime());
                }

            } else if (repeatSpinner.getSelectedItemPosition() > 1) {
                // +1 from weekly , +2 from biweekly
                startCal.add(Calendar.WEEK_OF_YEAR, repeatSpinner.getSelectedItemPosition() - 1);
                endCal.add(Calendar.WEEK_OF_YEAR, repeatSpinner.getSelectedItemPosition() - 1);
            }

            // The copy takes everything but its dates from the original booking, so its length
            // comes from the original's end minus start, moved by the same rule.
            Booking repBooking = booking.copy();
            repBooking.setStartDateTime(startCal.getTime());
            repBooking.setEndDateTime(endCal.getTime());
            DebugLog.logDebug(TAG,"repeat : " + repBooking.getStartDateTime());

            BookingMgr.insert(repBooking);
            DebugLog.logDebugFormatted(TAG, "repeat booking id %d created ", booking.getId());

            // add pets for tapgroom repeat booking
            if (AppFlavor.isTapGroom()) {
                PetHelper.savePetsForBill(pets, repBooking, false);
            }

            // sync with Google calendar
            if (AppPreferences.isSyncGoogleCalendar()) {
                calendarSync.insertEvent(repBooking);
            }
            list.add(repBooking.getStartDateTime().getTime());
        }

        return list;

    }

    /**
     * Deletes the booking and, if sync is on, its calendar event. It then closes the screen; the
     * null check covers a fragment that is already detached.
     */
    void deleteBooking(){
        BookingMgr.delete2(this.booking);
        // sync with Google calendar
        if (AppPreferences.isSyncGoogleCalendar()) {
            calendarSync.deleteEvent(booking);
        }
        Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    /**
     * Returns {start, end}. For an unassigned booking it reads the separate repeat start and end
     * date and time fields. For other bookings both dates come from bookDateView, so start and end
     * fall on the same day.
     */
    Calendar[] getStartEndCalendars() {
        TextView bookDateView = this.bookDateView;
        TextView endDateView = this.bookDateView;
        TextView bookStartTimeView = this.startTimeView;
        TextView bookEndTimeView = this.endTimeView;
        if (booking.isUnassigned()) {
            bookDateView = this.repeatStartDateView;
            endDateView = this.repeatEndDateView;
            bookStartTimeView = this.repeatStartTimeView;
            bookEndTimeView = this.repeatEndTimeView;
        }

        Calendar startDateCal = new GregorianCalendar();
        startDateCal.setTime(StringUtil.parseDate(bookDateView.getText().toString()));
        DebugLog.logDebug(TAG, "startDateCal cal :" + StringUtil.parseDate(bookDateView.getText().toString()));
        Calendar startTimeCal = new GregorianCalendar();
        // The time text is parsed on its own and then given the year, month and date from the date
        // field. This works because only hour and minute are needed from it.
        startTimeCal.setTime(StringUtil.parseFlexibleDate(bookStartTimeView.getText().toString()));
        // combine the start time with the start date
        startTimeCal.set(Calendar.YEAR, startDateCal.get(Calendar.YEAR));
        startTimeCal.set(Calendar.MONTH, startDateCal.get(Calendar.MONTH));
        startTimeCal.set(Calendar.DATE, startDateCal.get(Calendar.DATE));
        DebugLog.logDebug(TAG, "bookstart : " + bookStartTimeView.getText().toString());


        Calendar endDateCal = new GregorianCalendar();
        endDateCal.setTime(StringUtil.parseDate(endDateView.getText().toString()));
        DebugLog.logDebug(TAG, "endDateCal cal :" + StringUtil.parseDate(endDateView.getText().toString()));

        Calendar endTimeCal = new GregorianCalendar();
        endTimeCal.setTime(StringUtil.parseFlexibleDate(bookEndTimeView.getText().toString()));
        // combine the end time with the end date
        endTimeCal.set(Calendar.YEAR, endDateCal.get(Calendar.YEAR));
        endTimeCal.set(Calendar.MONTH, endDateCal.get(Calendar.MONTH));
        endTimeCal.set(Calendar.DATE, endDateCal.get(Calendar.DATE));
        DebugLog.logDebug(TAG, "end time" + StringUtil.parseFlexibleDate(bookEndTimeView.getText().toString()));

        // exchange start/end time if start > end
        if (startTimeCal.after(endTimeCal)) {
            // Swapping keeps the order valid when the user enters times backwards. For example,
            // start 14:00 and end 09:00 on one day return 09:00 as start and 14:00 as end.
            Calendar temp = startTimeCal;
            startTimeCal = endTimeCal;
            endTimeCal = temp;
        }

        DebugLog.logDebugFormatted(TAG, "getStartEndDateTime %s %s to %s %s", bookDateView.getText(), bookStartTimeView.getText(),endDateView.getText(), bookEndTimeView.getText());
        DebugLog.logDebugFormatted(TAG, "getStartEndDateTime start:%s end:%s", StringUtil.formatDateTime(startTimeCal.getTime()), StringUtil.formatDateTime(endTimeCal.getTime()));
        return new Calendar[]{startTimeCal, endTimeCal};
    }


    /**
     * Loads the booking from the "booking" intent extra and builds the form. If the fragment has
     * no activity, it returns the bare inflated layout with nothing bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.appointment, container, false);

        activity = (AppointmentActivity) getActivity();
        if (activity == null) {
            return rootView;
        }
        booking = (Booking) activity.getIntent().getSerializableExtra("booking");
        if (booking.isRebooking()) {
            DebugLog.logDebug(TAG, "setting for rebook");
            // A rebooking loads the booking it was made from. The memo gets that booking's date
            // appended, so "Trim" becomes "Trim (<formatted start date>)"; an empty memo is left
            // unchanged.
            baseBooking = BookingMgr.findById(booking.getRebookBookingId());
            // append memo
            String memo = baseBooking.getMemo();
            if (!StringUtil.isEmpty(memo)) {
                memo = String.format("%s (%s)", memo, StringUtil.formatDate(baseBooking.getStartDateTime()));
                booking.setMemo(memo);
            }
        }

        if (activity != null) {
            calendarSync = new GoogleCalendarUtil(activity);
        }

        serviceRecordButton = (Button) rootView.findViewById(R.id.button_service_record);

        bookDateView = (TextView) rootView.findViewById(R.id.book_date);
        startTimeView = (TextView) rootView.findViewById(R.id.book_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.book_end_time);

        memoView = (EditText) rootView.findViewById(R.id.memo);
        kennelTimeLayout = (LinearLayout) rootView.findViewById(R.id.kennel_time_layout);
        stylistSpinner = (StylistSpinner) rootView.findViewById(R.id.stylist_book_spinner);


        endTimeView.setOnClickListener(timeClickListener);
        startTimeView.setOnClickListener(timeClickListener);


        saveButton = (Button) rootView.findViewById(R.id.button_save);
        deleteButton = (Button) rootView.findViewById(R.id.button_delete);
        Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        LinearLayout repeatContentLayout = (LinearLayout) rootView.findViewById(R.id.repeat_content);
        repeatCheckBox = (CheckBox) rootView.findViewById(R.id.repeat_cb);
        // The repeat options are shown only while the box is checked. When hidden they still take
        // up their layout space.
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    repeatContentLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatContentLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        repeatSpinner = (Spinner) rootView.findViewById(R.id.repeat_spinner);

        Calendar bookedDateCal = new GregorianCalendar();
        bookedDateCal.setTime(booking.getStartDateTime());

        DateFormatter monthDayDf;
        DateFormatter monthWeekofMonth;
        if (!"ja".equals(AppPreferences.getLanguageCode())) {
            Locale locale = new Locale(AppPreferences.getLanguageCode());
            // The ordinal suffix is worked out from the booking's own date and quoted into the
            // pattern as literal text. For a booking on the 3rd, the label reads like "3rd"
            // followed by the monthly string, with F giving the weekday's number within the month.
            monthDayDf = new DateFormatter("d'" + StringUtil.ordinalSuffix(bookedDateCal.get(Calendar.DAY_OF_MONTH)) + " " + getString(R.string.monthly) + "'");
            monthWeekofMonth = new DateFormatter("F'" + StringUtil.ordinalSuffix(bookedDateCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) + "' EEEE '" + getString(R.string.monthly) + "'", locale);
        } else {
            monthDayDf = new DateFormatter("毎月 d日");
            monthWeekofMonth = new DateFormatter("毎月第 F EEEE");
        }

        // The label order must match the indices tested in createRepeatBookings. Positions 2 to 11
        // mean every 1 to 10 weeks, because the loop adds position minus 1 weeks.
        String[] contents = {
                monthDayDf.format(booking.getStartDateTime()),
                monthWeekofMonth.format(booking.getStartDateTime()),
                getString(R.string.every_week),
                getString(R.string.fortnightly),
                getString(R.string.every_x_weeks, 3),
                getString(R.string.every_x_weeks, 4),
                getString(R.string.every_x_weeks, 5),
                getString(R.string.every_x_weeks, 6),
                getString(R.string.every_x_weeks, 7),
                getString(R.string.every_x_weeks, 8),
                getString(R.string.every_x_weeks, 9),
                getString(R.string.every_x_weeks, 10)
        };
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, contents);
        repeatSpinner.setAdapter(spinnerAdapter);
        repeatTimesSpinner = (Spinner) rootView.findViewById(R.id.repeat_times);
        // Builds the labels "2" through "30". Each position maps to a total count of position plus
        // 2, which includes the original booking.
        String[] count = new String[29];
        for (int i = 0; i < count.length; i++) {
            count[i] = Integer.toString(i + 2);
        }
        ArrayAdapter<String> timesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, count);
        repeatTimesSpinner.setAdapter(timesAdapter);
        // Index 3 shows "5" as the default total.
        repeatTimesSpinner.setSelection(3);


        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // rebook is only offered for saved bookings
        Button rebookButton = (MaterialIconButton) rootView.findViewById(R.id.rebook);
        rebookButton.setVisibility(booking.getId() == null ? View.GONE: View.VISIBLE);
        rebookButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent resultIntent = new Intent();
                    // The caller gets the current booking's id under "intent.rebook.base" along
                    // with result code 9994, and the screen then closes.
                    resultIntent.putExtra("intent.rebook.base", booking.getId());
                    DebugLog.logDebugFormatted(TAG, "rebook base set : %b", (booking == null));
                    getActivity().setResult(9994, resultIntent);
                    getActivity().finish();
                }
            }
        });
        return rootView;
    }
}
