package app.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker in the light material dialog theme, whatever theme the calling screen has.
 */
public class ThemedTimePickerDialog extends TimePickerDialog {

	public ThemedTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, android.R.style.Theme_Material_Light_Dialog, listener, hourOfDay, minute, is24HourView);
	}
}
