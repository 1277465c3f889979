/*
 * Saves the picked auto-reminder time, reschedules the alarm while an auto mode is on, and
 * refreshes the fragment's time field through the calendar shared via TimePickerClickListener.
 */
package au.com.alrirex.activity.marketing;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import au.com.alrirex.util.AutoBookingReminderReceiver;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final TimePickerClickListener outer;

    TimeSetListener(TimePickerClickListener c) {
        outer = c;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
        AppPreferences.setAutoReminderSendMinutes(minutes);
        AppPreferences.setAutoReminderSendTime(hourOfDay);
        // Modes 1 and 2 are semi-auto and full-auto; with reminders off, only the time is stored.
        if (AppPreferences.getAutoReminderMode() == 2 || AppPreferences.getAutoReminderMode() == 1) {
            AutoBookingReminderReceiver.scheduleAlarm(outer.fragment.getActivity().getApplicationContext());
        }

        // The shared calendar is updated as well, so the next picker and the field show the new
        // time.
        outer.calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
        outer.calendar.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
        outer.fragment.autoSendTimeInput.setText(StringUtil.formatTime(outer.calendar.getTime()));
    }
}
