/*
 * Builds a dialog of seven weekday rows, starting at the preferred first day, each with a closed
 * box and tappable open and close times. Preferences are read once when the dialog is made. Picks
 * change only the arrays and labels; OK writes all seven days back, Cancel drops the edits, and
 * any dismissal tells a target fragment that implements OnDialogClosedListener.
 */
package app.receipt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.ThemedTimePickerDialog;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import dialog.AlertDialogBuilder;
import net.tapnail.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Salon business days and hours: for each weekday a closed flag and the opening and closing
 * times, read from and saved to AppPreferences. A target fragment implementing
 * OnDialogClosedListener is told when the dialog closes.
 */
public class BusinessDayHourDialogFragment extends DialogFragment {

	public interface OnDialogClosedListener {
		void onHoursDialogClosed(DialogInterface dialog);
	}

	/**
	 * These arrays are indexed by the Calendar day constant (SUNDAY 1 to SATURDAY 7), so each has
	 * eight slots and slot 0 is unused.
	 */
	private final CheckBox[] closedBoxes = new CheckBox[8];
	private final TextView[] openViews = new TextView[8];
	private final TextView[] closeViews = new TextView[8];
	private final Date[] openTimes = new Date[8];
	private final Date[] closeTimes = new Date[8];

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(requireContext()).inflate(R.layout.business_day_hour, null);
		LinearLayout rows = view.findViewById(R.id.day_rows);
		String[] dayNames = new DateFormatSymbols().getWeekdays();
		int firstDay = AppPreferences.getCalendarStartDayOfWeek();
		// With Monday (2) as first day, i = 0 gives (1 + 0) % 7 + 1 = 2 and i = 6 gives (1 + 6) %
		// 7 + 1 = 1, Sunday, so rows run Monday to Sunday.
		for (int i = 0; i < 7; i++) {
			// Calendar.SUNDAY is 1 ... SATURDAY is 7, starting at the preferred first day
			final int day = (firstDay - 1 + i) % 7 + 1;
			View row = LayoutInflater.from(requireContext()).inflate(R.layout.business_day_hour_row, rows, false);
			((TextView) row.findViewById(R.id.day_name)).setText(dayNames[day]);
			closedBoxes[day] = row.findViewById(R.id.closed);
			openViews[day] = row.findViewById(R.id.open_time);
			closeViews[day] = row.findViewById(R.id.close_time);
			openTimes[day] = AppPreferences.getOpenTimeByDay(day);
			closeTimes[day] = AppPreferences.getCloseTimeByDay(day);
			closedBoxes[day].setChecked(AppPreferences.isCloseFlagByDay(day));
			openViews[day].setText(StringUtil.formatTime(openTimes[day]));
			closeViews[day].setText(StringUtil.formatTime(closeTimes[day]));
			// The listeners pass the field arrays themselves, so pickTime writes into the same
			// slot that save reads later.
			openViews[day].setOnClickListener(v -> pickTime(openTimes, openViews, day));
			closeViews[day].setOnClickListener(v -> pickTime(closeTimes, closeViews, day));
			rows.addView(row);
		}

		AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
		builder.setTitle(R.string.business_day_hour);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> save());
		// Cancel just closes; picked times and box states are read only in save, so they are lost.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	private void pickTime(Date[] times, TextView[] views, int day) {
		// Starts from the stored time, or now when none is stored; the Calendar keeps that date
		// and only hour and minute change.
		final Calendar cal = Calendar.getInstance();
		if (times[day] != null) {
			cal.setTime(times[day]);
		}
		// The picker shows 24-hour time only when the time format code is "0".
		new ThemedTimePickerDialog(requireActivity(), (picker, hourOfDay, minute) -> {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			times[day] = cal.getTime();
			views[day].setText(StringUtil.formatTime(times[day]));
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), "0".equals(AppPreferences.getTimeFormatCode())).show();
	}

	private void save() {
		// Writes every day, changed or not, passing times as held, null included.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			AppPreferences.setOpenTimeByDay(openTimes[day], day);
			AppPreferences.setCloseTimeByDay(closeTimes[day], day);
			setClosed(day, closedBoxes[day].isChecked());
		}
	}

	private static void setClosed(int day, boolean closed) {
		switch (day) {
			case Calendar.MONDAY:
				AppPreferences.setMonClose(closed);
				break;
			case Calendar.TUESDAY:
				AppPreferences.setTueClose(closed);
				break;
			case Calendar.WEDNESDAY:
				AppPreferences.setWedClose(closed);
				break;
			case Calendar.THURSDAY:
				AppPreferences.setThuClose(closed);
				break;
			case Calendar.FRIDAY:
				AppPreferences.setFriClose(closed);
				break;
			case Calendar.SATURDAY:
				AppPreferences.setSatClose(closed);
				break;
			// Sunday is the only value in save's range left for this branch.
			default:
				AppPreferences.setSunClose(closed);
		}
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// Without a target fragment, or with one not implementing the listener, nobody is told.
		Fragment target = getTargetFragment();
		if (target instanceof OnDialogClosedListener) {
			((OnDialogClosedListener) target).onHoursDialogClosed(dialog);
		}
	}
}
