/*
 * Opens a dialog with a wheel picker for the booking schedule interval. Picker positions index the
 * parallel labels and intervals arrays that the activity built. OK hands the picker to
 * IntervalConfirmListener, which reads the chosen position and applies it.
 */
package au.com.alrirex.activity.admin;

import android.view.View;
import android.widget.NumberPicker;

import au.com.alrirex.util.AppPreferences;

import java.util.Locale;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

import org.apache.commons.lang3.ArrayUtils;

class IntervalClickListener implements View.OnClickListener {

    final SchedulePreferenceActivity activity;
    final String[] labels;
    final int[] intervals;
    final Locale locale;

    IntervalClickListener(SchedulePreferenceActivity activity, String[] labels, int[] intervals, Locale locale) {
        this.activity = activity;
        this.labels = labels;
        this.intervals = intervals;
        this.locale = locale;
    }

    @Override
    public void onClick(View v) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);

        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        // Positions run from 0 to labels.length-1, so with five labels the picker offers 0 to 4.
        picker.setMaxValue(labels.length-1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        // The stored interval is looked up by value to find its position, so it has to be one of
        // the intervals entries.
        picker.setValue(ArrayUtils.indexOf(intervals, AppPreferences.getScheduleTimeInterval()));
        // Keeps focus off the picker's inner text field, so the value is scrolled rather than
        // typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setView(picker);
        builder.setTitle(activity.getString(R.string.schedule_time_interval));
        builder.setCancelable(true);
        // Cancel only dismisses the dialog, and nothing is saved.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new IntervalConfirmListener(this, picker));

        builder.create().show();
    }
}
