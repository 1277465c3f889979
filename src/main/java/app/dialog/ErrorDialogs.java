/*
 * Builds and shows alert dialogs for the receipt printer screens, each with a single OK button and
 * no click handler. showPrinterError starts from the text given by getPrinterErrorMessage, adds an
 * off-line line when the status reports it, and ends with the raw status values in hex.
 * getPrinterErrorMessage takes its strings from the application context, so it needs no activity.
 */
package app.dialog;

import android.app.Activity;

import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;

import dialog.AlertDialogBuilder;

import java.util.Locale;

import net.tapnail.R;

/**
 * Error dialogs of the receipt printer screens.
 */
public class ErrorDialogs {

	public static void showMessage(String message, Activity activity) {
		new AlertDialogBuilder(activity).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Shows which printer call failed and why.
	 */
	public static void showException(Exception e, String method, Activity activity) {
		// The message is the failing call's name, " : ", and the exception's toString text.
		new AlertDialogBuilder(activity).setTitle(R.string.error)
				.setMessage(String.format(Locale.getDefault(), "%s : %s", method, e.toString()))
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Shows an ePOS-Print error with the printer and battery status it reported.
	 */
	public static void showPrinterError(int errorStatus, int printerStatus, int batteryStatus, Activity activity) {
		StringBuilder sb = new StringBuilder(getPrinterErrorMessage(errorStatus));
		// Only the off-line bit gets a line of its own; any other status bit shows up only in the
		// hex dump below.
		if ((printerStatus & Print.ST_OFF_LINE) != 0) sb.append("\n").append(activity.getString(R.string.epos_off_line));
		// Locale.US keeps the hex digits in ASCII. For example, printerStatus 8 prints as
		// 0x00000008 and batteryStatus is zero-padded to four digits.
		sb.append(String.format(Locale.US, "\nStatus : 0x%08X  Battery : 0x%04X", printerStatus, batteryStatus));
		new AlertDialogBuilder(activity).setTitle(R.string.error).setMessage(sb.toString())
				.setPositiveButton(R.string.ok, null).show();
	}

	public static String getPrinterErrorMessage(int errorStatus) {
		android.content.Context context = au.com.alrirex.BaseApplication.getAppContext();
		switch (errorStatus) {
			case EposException.ERR_PARAM:
				return context.getString(R.string.epos_err_param);
			case EposException.ERR_OPEN:
				return context.getString(R.string.epos_err_open);
			case EposException.ERR_CONNECT:
				return context.getString(R.string.epos_err_connect);
			case EposException.ERR_ILLEGAL:
				return context.getString(R.string.epos_err_illegal);
			default:
				// Any other code gets the generic text with the numeric code formatted into it.
				return context.getString(R.string.epos_err_other, errorStatus);
		}
	}
}
