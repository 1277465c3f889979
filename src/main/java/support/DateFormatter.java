package support;

import java.util.Calendar;
import java.util.Date;

/**
 * Static time helpers for the schedule grid.
 */
public final class DateFormatter {

	private DateFormatter() {
	}

	/**
	 * Time of day as decimal hours, e.g. 9:30 gives 9.5. A null time gives 0.
	 */
	public static float toDecimalHour(Date time) {
		if (time == null) {
			return 0f;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		return cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f;
	}

	/**
	 * True when the first time lies past the second one, i.e. the second one lies between the
	 * start of the day and the first. The grid hides its current-time line with it when now is
	 * past the closing time or the opening time is past now.
	 */
	public static boolean isBetween(Date later, Date earlier) {
		return later.after(earlier);
	}
}
