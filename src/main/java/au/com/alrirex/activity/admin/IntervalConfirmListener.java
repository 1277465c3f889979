/*
 * Applies the interval picked in the dialog. The picker position selects both the minutes value
 * and its label. A real change updates the preference, both text fields on the activity, and the
 * default booking length.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.support.DebugLog;

import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;

class IntervalConfirmListener implements DialogInterface.OnClickListener {
    final IntervalClickListener clickListener;
    final NumberPicker picker;

    IntervalConfirmListener(IntervalClickListener clickListener, NumberPicker picker) {
        this.clickListener = clickListener;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int selectedIndex = picker.getValue();
        // Position 4 gives 30 from the activity's {5, 10, 15, 20, 30}.
        int schedule = clickListener.intervals[selectedIndex];
        DebugLog.logDebugFormatted(clickListener.activity.tag, "interval %d", schedule);
        // Choosing the interval that is already stored changes nothing, for example 15 stored and
        // 15 chosen again. Only a different value resets the booking length.
        if (schedule != AppPreferences.getScheduleTimeInterval()) {
            clickListener.activity.scheduleTimeIntervalText.setText(clickListener.labels[selectedIndex]);
            AppPreferences.setScheduleTimeInterval(schedule);
            AppPreferences.setDefaultBookingLength(1);  // reset default booking time length to 1 hour
            // Shows the reset length, where 1 hour is formatted as 60 minutes.
            clickListener.activity.defaultBookingLengthText.setText(StringUtil.formatMinutesDuration(60, clickListener.locale));
            OnlineBookingUtil.refreshOnlineMasterIfNeeded();
        }
    }
}
