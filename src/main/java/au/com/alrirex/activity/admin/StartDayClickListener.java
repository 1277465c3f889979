/*
 * Opens a dialog with a wheel picker for the calendar's first weekday. Picker values 1 to 7 are
 * Calendar.DAY_OF_WEEK numbers labelled with names from the activity's list. OK hands the picker
 * to StartDayConfirmListener, which saves the chosen value.
 */
package au.com.alrirex.activity.admin;

import android.view.View;
import android.widget.NumberPicker;

import au.com.alrirex.util.AppPreferences;

import java.util.List;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

class StartDayClickListener implements View.OnClickListener {

    final SchedulePreferenceActivity activity;
    /**
     * The activity passes seven names beginning with Sunday, so entry i labels day value i+1.
     */
    final List weekdays;

    StartDayClickListener(SchedulePreferenceActivity activity, List weekdays) {
        this.activity = activity;
        this.weekdays = weekdays;
    }

    @Override
    public void onClick(View v) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);

        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(1);
        picker.setMaxValue(7);
        // Copies the raw list into a String array. Its seven entries label the seven values from 1
        // to 7.
        picker.setDisplayedValues((String[]) weekdays.toArray(new String[]{}));
        picker.setWrapSelectorWheel(false);
        // Starts on the stored start day, which is already in the 1 to 7 range used here.
        picker.setValue(AppPreferences.getCalendarStartDayOfWeek());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setView(picker);
        builder.setTitle(activity.getString(R.string.start_day_of_week_on_calendar));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new StartDayConfirmListener(this, picker));

        builder.create().show();
    }
}
