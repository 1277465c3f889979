/*
 * Saves the weekday chosen in the start-day picker and shows its name in the activity's field.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import au.com.alrirex.util.AppPreferences;

class StartDayConfirmListener implements DialogInterface.OnClickListener {
    final StartDayClickListener clickListener;
    final NumberPicker picker;

    StartDayConfirmListener(StartDayClickListener clickListener, NumberPicker picker) {
        this.clickListener = clickListener;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picker values start at 1 and the list at 0. Value 2 therefore shows entry 1, Monday, and
        // stores 2.
        clickListener.activity.calendarStartWeekdayText.setText((CharSequence) clickListener.weekdays.get(picker.getValue() - 1));
        AppPreferences.setCalendarStartDayOfWeek(picker.getValue());

    }
}
