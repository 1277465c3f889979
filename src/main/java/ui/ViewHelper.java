package ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.alrirex.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.tapnail.R;

/**
 * Date fields picked from a calendar dialog, and the preset-period spinner of the review screens.
 */
public class ViewHelper {

	/**
	 * Told when a date field was set from its picker.
	 */
	public interface BookingChangeListener {
		void onDateSet();
	}

	/**
	 * Told the range of the preset period chosen in the spinner.
	 */
	public interface DateRangeListener {
		void onPresetTermSelected(Date start, Date end);
	}

	public static void setupDatePicker(TextView view) {
		setupDatePicker(view, null);
	}

	public static void setupDatePicker(TextView view, BookingChangeListener listener) {
		setupDatePicker(view, listener, false);
	}

	public static void setupDatePicker(TextView view, BookingChangeListener listener, boolean clearable) {
		setupDatePicker(view, listener, clearable, false);
	}

	public static void setupDatePicker(TextView view, BookingChangeListener listener, boolean clearable, boolean pastOnly) {
		setupDatePicker(view, listener, clearable, pastOnly, false);
	}

	public static void setupDatePicker(TextView view, BookingChangeListener listener, boolean clearable, boolean pastOnly,
			boolean withWeekday) {
		setupDatePicker(view, listener, clearable, pastOnly, withWeekday, null, null);
	}

	/**
	 * A tap on the field opens a date picker starting at the field's date (today when empty). The
	 * picked date is written in the app's date format, with the weekday when withWeekday, then the
	 * listener is told. clearable adds a button that empties the field; pastOnly stops the picker
	 * at today; minDate and maxDate, when given, bound it too.
	 */
	public static void setupDatePicker(final TextView view, final BookingChangeListener listener, final boolean clearable,
			final boolean pastOnly, final boolean withWeekday, final Date minDate, final Date maxDate) {
		view.setInputType(InputType.TYPE_NULL);
		view.setFocusable(false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = view.getContext();
				Calendar cal = new GregorianCalendar();
				Date current = StringUtil.parseDate(view.getText().toString());
				if (current != null) cal.setTime(current);
				DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
						Date date = new GregorianCalendar(year, month, dayOfMonth).getTime();
						view.setText(withWeekday ? StringUtil.formatDateWeekday(date) : StringUtil.formatDate(date));
						if (listener != null) listener.onDateSet();
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
				if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
				if (pastOnly) dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				if (clearable) {
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.clear), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							view.setText("");
							if (listener != null) listener.onDateSet();
						}
					});
				}
				dialog.show();
			}
		});
	}

	/**
	 * Reports the range of the chosen entry of R.array.preset_terms: 0 this month (the 1st to
	 * today), 1 today, 2 this week (Monday to today), 3 last month, 4 this year (1 January to today).
	 */
	public static void bindPresetSpinner(Spinner spinner, Context context, final DateRangeListener listener) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Date[] range = presetRange(position, new GregorianCalendar());
				listener.onPresetTermSelected(range[0], range[1]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	static Date[] presetRange(int position, Calendar today) {
		Calendar start = (Calendar) today.clone();
		Calendar end = (Calendar) today.clone();
		switch (position) {
			case 1: // today
				break;
			case 2: // this week
				start.setFirstDayOfWeek(Calendar.MONDAY);
				start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				if (start.after(today)) start.add(Calendar.DATE, -7);
				break;
			case 3: // last month
				start.add(Calendar.MONTH, -1);
				start.set(Calendar.DAY_OF_MONTH, 1);
				end.setTime(start.getTime());
				end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
			case 4: // this year
				start.set(Calendar.DAY_OF_YEAR, 1);
				break;
			default: // this month
				start.set(Calendar.DAY_OF_MONTH, 1);
				break;
		}
		return new Date[]{start.getTime(), end.getTime()};
	}
}
