/*
 * Shared string helpers. Parsing methods return null for blank or bad input instead of throwing.
 * Formatting methods read the date, time and price round-off codes from AppPreferences on every
 * call, so a changed preference applies to the next call. Stored values are encrypted with AES-GCM
 * under a key derived from the package name; decryptLegacy reads values in the older AES-ECB form.
 */
package au.com.alrirex.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.nio.charset.StandardCharsets;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.tapnail.R;

/**
 * String helpers: blank checks, parsing of user input, number/date formatting by the region
 * preferences (date format code, time format code, price round-off code), and the encryption of
 * stored preference values.
 */
public class StringUtil {

	/**
	 * The characters isGsmText accepts, including the extension characters ^{}\[~]|€ and form
	 * feed.
	 */
	private static final String GSM_CHARS = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
			+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà^{}\\[~]|€\f";

	/**
	 * Loaded on first use by getIconTypeface and kept, including the fallback typeface.
	 */
	private static Typeface iconTypeface;

	//------------------------------------------------------------------------//
	// checks
	//------------------------------------------------------------------------//

	public static boolean isEmpty(CharSequence s) {
		// No trimming, so "  " is not empty; isBlankInput trims.
		return s == null || s.length() == 0;
	}

	public static boolean isBlankInput(TextView view) {
		return view.getText() == null || view.getText().toString().trim().length() == 0;
	}

	public static boolean containsObjectReplacementChar(String s) {
		// U+FFFC is the object replacement character.
		return s != null && s.indexOf('\uFFFC') >= 0;
	}

	public static boolean isGsmText(String s) {
		// Null counts as GSM text.
		if (s == null) return true;
		for (int i = 0; i < s.length(); i++) {
			// Each UTF-16 char is checked on its own, so an emoji's two surrogate chars both fail.
			if (GSM_CHARS.indexOf(s.charAt(i)) < 0) return false;
		}
		return true;
	}

	public static boolean isValidEmail(String s) {
		// The whole text must match, so an address with trailing text fails.
		return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	// the name becomes a path segment of the booking page address
	public static boolean isValidUrl(String s) {
		// Only letters, digits and the unreserved URL marks . _ ~ - are allowed, so "my salon"
		// fails and "my_salon" passes.
		return !isEmpty(s) && s.matches("[A-Za-z0-9._~-]+");
	}

	//------------------------------------------------------------------------//
	// parsing
	//------------------------------------------------------------------------//

	public static Integer parseIntegerString(String s) {
		// Blank input gives null. Integer.valueOf accepts a sign, so "+5" gives 5, while "12a" and
		// anything beyond int range give null.
		if (s == null || s.trim().length() == 0) return null;
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer parseIntInput(TextView view) {
		// The locale parse comes first so grouped input works: "1,000" gives 1000.0, which is
		// whole, so the result is 1000.
		Double d = parseLocalizedDouble(view.getText().toString());
		// A non-integral number such as "2.5" goes to parseIntegerString, which also rejects it,
		// so the result is null.
		if (d == null || d != Math.rint(d)) return parseIntegerString(view.getText().toString());
		return d.intValue();
	}

	/**
	 * Accepts Java number syntax, so "1e3" gives 1000.0.
	 */
	public static Double toDouble(String s) {
		if (s == null || s.trim().length() == 0) return null;
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Parses a number typed in the default locale (grouping allowed); null when it is not one. */
	public static Double parseLocalizedDouble(String s) {
		if (s == null || s.trim().length() == 0) return null;
		String t = s.trim();
		// The ParsePosition shows how far the locale parser got. "12abc" stops at index 2, which
		// is short of the length.
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getNumberInstance(Locale.getDefault()).parse(t, pos);
		if (n != null && pos.getIndex() == t.length()) return n.doubleValue();
		// Text the locale parser cannot take whole gets a second try with Double.valueOf. "12abc"
		// fails there too and gives null.
		return toDouble(t);
	}

	public static Double parseDoubleInput(TextView view) {
		return parseLocalizedDouble(view.getText().toString());
	}

	public static Date parseDate(String s) {
		if (isEmpty(s)) return null;
		try {
			// A strict formatter in the current date pattern, so a 31st of February is refused.
			// parse(String) ignores text after a valid date, unlike parseFlexibleDate.
			SimpleDateFormat format = new SimpleDateFormat(datePattern(), Locale.getDefault());
			format.setLenient(false);
			return format.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Parses a time (12 or 24 hour), a date-time or a date as typed or shown in the app. */
	public static Date parseFlexibleDate(String s) {
		if (isEmpty(s)) return null;
		String t = s.trim();
		// The longest patterns come first, so a date with a time is not taken as a bare date.
		// Time-only input gives that time on the epoch day.
		String[] patterns = {datePattern() + " " + timePattern(), datePattern() + " HH:mm", datePattern() + " h:mm a",
				timePattern(), "HH:mm", "h:mm a", datePattern()};
		for (String p : patterns) {
			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat format = new SimpleDateFormat(p, Locale.getDefault());
			format.setLenient(false);
			Date d = format.parse(t, pos);
			// The whole text must be consumed. This stops the first pattern that only matches a
			// prefix from winning.
			if (d != null && pos.getIndex() == t.length()) return d;
		}
		return null;
	}

	public static String[] split(String s) {
		// String.split drops trailing empty fields: "a,b," gives two items, "a,,b" gives three,
		// and null throws.
		return s.split(",");
	}

	//------------------------------------------------------------------------//
	// number formatting
	//------------------------------------------------------------------------//

	// price round-off code: "0" integer, "1" one decimal, "2" two decimals
	private static int priceDecimals() {
		// An unset or non-numeric code gives 2 decimals.
		Integer digits = parseIntegerString(AppPreferences.getPriceRoundoffCode());
		return digits == null ? 2 : digits;
	}

	public static String formatNumber(double value) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		nf.setMinimumFractionDigits(priceDecimals());
		nf.setMaximumFractionDigits(priceDecimals());
		// HALF_UP instead of the default HALF_EVEN. With code "0", 2.5 shows as "3", not "2".
		nf.setRoundingMode(RoundingMode.HALF_UP);
		return nf.format(value);
	}

	public static String formatCurrency(double value, boolean withSymbol) {
		// The symbol goes before the number with no space and before any minus sign: with "$" and
		// 2 decimals, -5 gives "$-5.00".
		return withSymbol ? AppPreferences.getCurrencySymbol() + formatNumber(value) : formatNumber(value);
	}

	public static String formatTwoDecimals(double value) {
		// Always two decimals with the locale's decimal separator, whatever the round-off code.
		return String.format(Locale.getDefault(), "%.2f", value);
	}

	/** An unset value (a goods' commission, a commission tier's rate) shows as empty. */
	public static String formatTwoDecimals(Double value) {
		return value == null ? "" : formatTwoDecimals(value.doubleValue());
	}

	public static String formatPercent(double rate) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		// Up to three decimals and no minimum, so 10 gives "10%" and 8.125 gives "8.125%". The
		// rate is already a percentage.
		nf.setMaximumFractionDigits(3);
		return nf.format(rate) + "%";
	}

	public static String integerToString(Integer value) {
		return value == null ? null : value.toString();
	}

	public static String doubleToString(Double value) {
		return value == null ? null : value.toString();
	}

	public static String padInteger(int value, int width) {
		// padInteger(7, 3) gives "007". Longer numbers are not cut, and -7 gives "-07".
		return String.format(Locale.US, "%0" + width + "d", value);
	}

	/** English ordinal suffix of a number: "st", "nd", "rd" or "th". */
	public static String ordinalSuffix(int n) {
		int mod100 = n % 100;
		String suffix = "th";
		// 11, 12 and 13 (also 111 and 212) take "th"; 21 gives "st" and 102 gives "nd".
		if (mod100 < 11 || mod100 > 13) {
			switch (n % 10) {
				case 1: suffix = "st"; break;
				case 2: suffix = "nd"; break;
				case 3: suffix = "rd"; break;
			}
		}
		return suffix;
	}

	//------------------------------------------------------------------------//
	// date formatting
	//------------------------------------------------------------------------//

	// date format code: "0" y/m/d, "2" m/d/y, else d/m/y
	private static String datePattern() {
		String code = AppPreferences.getDateFormatCode();
		// Any code other than "0" or "2", unset included, falls to day-first.
		if ("0".equals(code)) return "yyyy/MM/dd";
		if ("2".equals(code)) return "MM/dd/yyyy";
		return "dd/MM/yyyy";
	}

	private static String shortDatePattern() {
		String code = AppPreferences.getDateFormatCode();
		// Month comes first in the short form for the same codes that put the month before the day
		// in datePattern.
		if ("0".equals(code) || "2".equals(code)) return "M/d";
		return "d/M";
	}

	// time format code: "1" 12 hour, else 24 hour
	private static String timePattern() {
		return "1".equals(AppPreferences.getTimeFormatCode()) ? "h:mm a" : "HH:mm";
	}

	private static String format(String pattern, Date date) {
		// Every pattern-based formatter below returns null for a null date.
		if (date == null) return null;
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatDate(Date date) {
		return format(datePattern(), date);
	}

	public static String formatTime(Date date) {
		return format(timePattern(), date);
	}

	public static String formatDateTime(Date date) {
		return format(datePattern() + " " + timePattern(), date);
	}

	public static String formatDateTimeWithSeconds(Date date) {
		// Puts seconds into either time pattern: "HH:mm" becomes "HH:mm:ss" and "h:mm a" becomes
		// "h:mm:ss a".
		return format(datePattern() + " " + timePattern().replace("mm", "mm:ss"), date);
	}

	public static String formatDateWeekday(Date date) {
		return format(datePattern() + " (EEE)", date);
	}

	public static String formatShortDateWeekday(Date date) {
		return format(shortDatePattern() + " (EEE)", date);
	}

	public static String formatShortDateTime(Date date) {
		return format(shortDatePattern() + " " + timePattern(), date);
	}

	public static String formatLocalDateTime(Date date) {
		if (date == null) return null;
		// Uses the system's own medium date and short time style and ignores the app's format
		// codes.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
	}

	public static String formatIsoDate(Date date) {
		if (date == null) return null;
		// Locale.US keeps ASCII digits when the default locale writes other digits.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String formatIsoDateTime(Date date) {
		if (date == null) return null;
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
	}

	public static String formatIsoYearMonth(Date date) {
		if (date == null) return null;
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(date);
	}

	public static String formatMinutesDuration(int minutes, Locale locale) {
		int h = minutes / 60;
		int m = minutes % 60;
		// 45 gives "45 min", 60 gives "1 h" and 90 gives "1 h 30 min". Zero gives "0 min".
		if (h == 0) return String.format(locale, "%d min", m);
		if (m == 0) return String.format(locale, "%d h", h);
		return String.format(locale, "%d h %d min", h, m);
	}

	/** Service length in hours, shown as hours and minutes. */
	public static String formatWorkingHours(double hours, Context context) {
		// Rounded to whole minutes: 1.5 hours gives 90 and then "1 h 30 min".
		return formatMinutesDuration((int) Math.round(hours * 60), context.getResources().getConfiguration().locale);
	}

	/** Whole years, months and days from one date to the other, e.g. "1 y 2 m 3 d". */
	public static String formatPeriod(Date from, Date to, Locale locale) {
		int[] ymd = period(from, to);
		StringBuilder sb = new StringBuilder();
		if (ymd[0] > 0) sb.append(String.format(locale, "%d y ", ymd[0]));
		if (ymd[1] > 0) sb.append(String.format(locale, "%d m ", ymd[1]));
		// Days appear when they are non-zero or when nothing else is shown, so equal dates give "0
		// d".
		if (ymd[2] > 0 || sb.length() == 0) sb.append(String.format(locale, "%d d", ymd[2]));
		return sb.toString().trim();
	}

	public static String formatAge(Date birthday, Date at, Context context) {
		if (birthday == null || at == null) return null;
		int[] ymd = period(birthday, at);
		// Only years and months go into the string resource; the days are dropped.
		return context.getString(R.string.x_years_y_months, ymd[0], ymd[1]);
	}

	private static int[] period(Date from, Date to) {
		Calendar a = Calendar.getInstance();
		a.setTime(from);
		Calendar b = Calendar.getInstance();
		b.setTime(to);
		// Counts calendar months from the year and month fields, ignoring time of day. A 20th to
		// the 5th two months later gives 2 months and -15 days before the correction below.
		int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
		int days = b.get(Calendar.DAY_OF_MONTH) - a.get(Calendar.DAY_OF_MONTH);
		if (days < 0) {
			months--;
			Calendar prev = (Calendar) b.clone();
			prev.add(Calendar.MONTH, -1);
			// Borrows the length of the month before the end date. Ending in March of a common
			// year adds 28, so -15 becomes 13, giving 1 month 13 days.
			days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// An end before the start gives all zeros instead of negative parts.
		if (months < 0) return new int[]{0, 0, 0};
		return new int[]{months / 12, months % 12, days};
	}

	//------------------------------------------------------------------------//
	// text
	//------------------------------------------------------------------------//

	public static String join(Object[] items, String separator) {
		// Arrays.asList wraps the array without copying it.
		return joinList(Arrays.asList(items), separator);
	}

	public static String joinList(Collection<?> items) {
		return joinList(items, ", ");
	}

	public static String joinList(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			// A separator goes between items only. Null items print as "null".
			if (sb.length() > 0) sb.append(separator);
			sb.append(o);
		}
		return sb.toString();
	}

	public static String digitsOnly(String s) {
		// "+61 (0)4" gives "6104".
		return s == null ? null : s.replaceAll("[^0-9]", "");
	}

	public static String stripNonPhoneChars(String s) {
		// Keeps +, * and #, which dial strings use, along with the digits.
		return s == null ? null : s.replaceAll("[^0-9+*#]", "");
	}

	public static String sanitizeFileName(String s) {
		// Each path separator, reserved character or whitespace becomes '_', so "a/b c.txt" gives
		// "a_b_c.txt". Null throws.
		return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public static String randomString(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		// Each character is drawn uniformly from the 62 letters and digits.
		for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Makes the text size smaller until the text fits in the width (in pixels). */
	public static void shrinkTextToWidth(TextView tv, int width) {
		// Measures with a copy so the view's own paint changes only once, at the end.
		Paint paint = new Paint(tv.getPaint());
		float size = tv.getTextSize();
		String text = tv.getText().toString();
		paint.setTextSize(size);
		// Steps down 1 px at a time and stops at 1 px even if the text still does not fit.
		while (size > 1 && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// getTextSize is in pixels, so the unit must be set to pixels; the plain
		// setTextSize(float) would read it as sp.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	//------------------------------------------------------------------------//
	// icon font
	//------------------------------------------------------------------------//

	public static Typeface getIconTypeface() {
		if (iconTypeface == null) {
			try {
				iconTypeface = new FontAwesome().getTypeface(BaseApplication.getAppContext());
			} catch (RuntimeException e) {
				// A failed load keeps Typeface.DEFAULT, and the cache means the load is not tried
				// again.
				iconTypeface = Typeface.DEFAULT;
			}
		}
		return iconTypeface;
	}

	/** Draws the spanned text with the icon font. */
	public static class IconTypefaceSpan extends MetricAffectingSpan {
		@Override
		public void updateDrawState(TextPaint tp) {
			// Drawing and measuring use the same typeface, so the measured width matches what is
			// drawn.
			tp.setTypeface(getIconTypeface());
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.setTypeface(getIconTypeface());
		}
	}

	public static void appendColoredIcon(SpannableStringBuilder builder, String icon, int color) {
		int start = builder.length();
		builder.append(icon);
		builder.setSpan(new IconTypefaceSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Both spans cover only the appended icon. Exclusive ends keep text appended later out of
		// the icon font and colour.
		builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	//------------------------------------------------------------------------//
	// stored value encryption (AES-GCM; legacy values: AES-ECB)
	//------------------------------------------------------------------------//

	private static byte[] key(String algorithm) throws Exception {
		// The key depends only on the package name, so values read back only inside this app and
		// after reinstalling it.
		String seed = "alrirex.pref." + BaseApplication.getAppContext().getPackageName();
		// Cut to 16 bytes for AES-128. An MD5 digest is already 16 bytes, so the cut changes
		// nothing for it.
		return Arrays.copyOf(MessageDigest.getInstance(algorithm).digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
	}

	public static String encrypt(String value) {
		if (value == null) return null;
		try {
			byte[] iv = new byte[12];
			// A fresh random 12-byte IV each call makes the same value encrypt differently every
			// time, so compare decrypted values, not stored text.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key("SHA-256"), "AES"), new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			// Stored form is Base64 of the IV followed by the ciphertext and its 128-bit tag.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Unlike decrypt, a failure here throws instead of returning null.
			throw new IllegalStateException(e);
		}
	}

	/** @return the plain value, or null when there is none or it was not stored by {@link #encrypt}. */
	public static String decrypt(String stored) {
		if (stored == null) return null;
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 bytes are the IV that encrypt wrote.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key("SHA-256"), "AES"), new GCMParameterSpec(128, in, 0, 12));
			// A wrong key or changed bytes fail the tag check and give null. Input shorter than 12
			// bytes also ends in the catch.
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads a value stored by the former scheme (AES-ECB); null when it is not one. */
	public static String decryptLegacy(String stored) {
		if (stored == null) return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Same seed as the current scheme, but with an MD5 digest as the key and no IV.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key("MD5"), "AES"));
			return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
