package app.support;

import android.content.Context;
import android.content.pm.PackageManager;

import au.com.alrirex.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * Time-of-day and day comparisons for schedules, the app's install time, and the check that the
 * app's server answers.
 */
public class AvailabilityChecker {

	/** Time of day in hours (10:45 gives 10.75). */
	public static double toMinutes(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60d;
	}

	/** True when the time of day of a is later than that of b; false when either is missing. */
	public static boolean isAfter(Date a, Date b) {
		if (a == null || b == null) return false;
		return toMinutes(a) > toMinutes(b);
	}

	/** Same hour and minute; two missing times are the same. */
	public static boolean isSameTime(Date a, Date b) {
		if (a == null || b == null) return a == b;
		return toMinutes(a) == toMinutes(b);
	}

	public static boolean isSameDay(Date a, Date b) {
		if (a == null || b == null) return false;
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static long getInstallTimeMillis(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The check needs a network. */
	public static boolean shouldCheck(Context context) {
		return NetworkUtil.hasActiveNetwork(context);
	}

	/** Asks the app's server in the background; once it answers the check is not repeated. */
	public void check(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(AppConstants.SERVER_SCHEME + "://" + AppConstants.SERVER_HOST + AppConstants.SERVER_BASE_PATH);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					int code;
					try {
						code = con.getResponseCode();
					} finally {
						con.disconnect();
					}
					BaseApplication.availabilityChecked = true;
					DebugLog.logDebugFormatted("AvailabilityChecker", "server answered %d", code);
				} catch (Exception e) {
					DebugLog.logDebug("AvailabilityChecker", "server not reachable : " + e.getMessage());
				}
			}
		}).start();
	}
}
