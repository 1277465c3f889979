package au.com.alrirex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date pattern held in a static field and shared between threads: SimpleDateFormat with its
 * calls synchronized.
 */
public class DateFormatter {

	private final SimpleDateFormat format;

	public DateFormatter(String pattern) {
		this(pattern, Locale.getDefault());
	}

	public DateFormatter(String pattern, Locale locale) {
		format = new SimpleDateFormat(pattern, locale);
	}

	/** As SimpleDateFormat: when false, a text that is no real date (day 1985, month 13) is refused. */
	public synchronized void setLenient(boolean lenient) {
		format.setLenient(lenient);
	}

	public synchronized String format(Date date) {
		return format.format(date);
	}

	public synchronized Date parse(String source) throws ParseException {
		return format.parse(source);
	}
}
