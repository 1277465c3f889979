/*
 * Opens a time picker for the auto-reminder send time, starting from the saved hour and minute,
 * and passes itself to TimeSetListener so the result can reach the fragment and its shared
 * calendar.
 */
package au.com.alrirex.activity.marketing;

import android.app.TimePickerDialog;
import android.view.View;

import au.com.alrirex.util.AppPreferences;

import java.util.Calendar;

class TimePickerClickListener implements View.OnClickListener {

    final ReminderSendFragment fragment;
    final Calendar calendar;

    TimePickerClickListener(ReminderSendFragment f, Calendar c) {
        fragment = f;
        calendar = c;
    }

    @Override
    public void onClick(View view) {
            // decide to use 12-hours or 24-hours
            boolean is24hour = "0".equals(AppPreferences.getTimeFormatCode());
            TimePickerDialog tpd = new TimePickerDialog(fragment.getActivity(), new TimeSetListener(this),
                    AppPreferences.getAutoReminderSendTime(), AppPreferences.getAutoReminderSendMinutes(), is24hour);
            tpd.show();
    }

}
