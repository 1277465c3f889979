/*
 * Checks StringUtil's number, date and time formatting and parsing against the region setting
 * codes held in AppPreferences, plus the encrypted storage of licence values and the icon font.
 * Each expectation depends on the code set just above it, so the order of the set and assert calls
 * inside a test matters.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import icon.IconMap;

/** The number and date rules of StringUtil (region settings), the encrypted stored values and the icon font. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	/**
	 * The month is passed 1-based and shifted to GregorianCalendar's 0-based month, so date(2026,
	 * 3, 4, 0, 0) is 4 March 2026 at midnight.
	 */
	private static Date date(int y, int m, int d, int h, int min) {
		return new GregorianCalendar(y, m - 1, d, h, min).getTime();
	}

	@Test
	public void numbersFollowThePriceRoundOffSettingAndParseBack() {
		// With code "0" no decimals are kept and 2.5 rounds up to "3"; with "2" two decimals and
		// thousands grouping turn 1234.567 into "1,234.57".
		AppPreferences.setPriceRoundoffCode("0");
		assertEquals("3", StringUtil.formatNumber(2.5));
		AppPreferences.setPriceRoundoffCode("2");
		assertEquals("1,234.57", StringUtil.formatNumber(1234.567));
		// Round trip: the grouped text parses back to 1234.57 within 0.0001.
		assertEquals(1234.57, StringUtil.parseLocalizedDouble(StringUtil.formatNumber(1234.567)), 0.0001);
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText("12x");
		// Trailing letters make the whole input invalid, giving null rather than 12, while the
		// spaces around " 7 " are ignored.
		assertNull(StringUtil.parseDoubleInput(field));
		field.setText(" 7 ");
		assertEquals(Integer.valueOf(7), StringUtil.parseIntInput(field));
	}

	@Test
	public void datesFollowTheDateFormatSettingAndRejectImpossibleDays() {
		Date d = date(2026, 3, 4, 0, 0);
		// For 4 March 2026, code "2" puts the month first, "0" the year first and "1" the day
		// first.
		AppPreferences.setDateFormatCode("2");
		assertEquals("03/04/2026", StringUtil.formatDate(d));
		AppPreferences.setDateFormatCode("0");
		assertEquals("2026/03/04", StringUtil.formatDate(d));
		AppPreferences.setDateFormatCode("1");
		assertEquals("04/03/2026", StringUtil.formatDate(d));
		// Parsing follows the last code set, "1", so "04/03/2026" is day 4 of March; 31 February
		// gives null instead of rolling over into March.
		assertEquals(d, StringUtil.parseDate("04/03/2026"));
		assertNull(StringUtil.parseDate("31/02/2026"));
	}

	@Test
	public void timesAreReadIn12And24HourForms() {
		Calendar c = Calendar.getInstance();
		// The 12-hour text with PM and the 24-hour text must both give 14:30; the typed string
		// labels any failing assertion.
		for (String typed : new String[]{"2:30 PM", "14:30"}) {
			c.setTime(StringUtil.parseFlexibleDate(typed));
			assertEquals(typed, 14, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(typed, 30, c.get(Calendar.MINUTE));
		}
		AppPreferences.setTimeFormatCode("0");
		assertEquals("14:30", StringUtil.formatTime(date(2026, 1, 1, 14, 30)));
	}

	@Test
	public void licenceValuesAreStoredEncryptedAndReadBack() {
		AppPreferences.setStoredSoid("GPA.1234-5678");
		// Reads the raw value straight from the "pref_sub" file under key "soid" to show it is not
		// stored as the plain text.
		String raw = RuntimeEnvironment.getApplication().getSharedPreferences("pref_sub", Context.MODE_PRIVATE).getString("soid", null);
		assertNotEquals("GPA.1234-5678", raw);
		assertEquals("GPA.1234-5678", AppPreferences.getStoredSoid());
		Date expiry = date(2027, 1, 31, 23, 59);
		AppPreferences.setStoredDateEd(expiry);
		assertEquals(expiry, AppPreferences.getStoredDateEd());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theIconFontHoldsTheGlyphOfEveryMappedIcon() {
		Paint paint = new Paint();
		paint.setTypeface(StringUtil.getIconTypeface());
		for (Map.Entry<String, String> icon : IconMap.getIcons().entrySet()) {
			assertTrue(icon.getKey(), paint.hasGlyph(icon.getValue()));
		}
	}
}
