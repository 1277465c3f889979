/*
 * Checks, under Robolectric, what the application does on start: the database is open, the data,
 * photo and backup folders exist, the display values are set and locale-based defaults apply. The
 * upgrade tests write an older value under "version.history.checked" straight into the
 * "pref_alrirex" preferences file. They then call initPreferences or migrateMessageTemplates
 * again, so the version-dependent steps run against that stored state. The results are read back
 * through AppPreferences.
 */
package au.com.alrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.data.DatabaseHolder;
import app.support.AppConstants;
import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.util.AppPreferences;

/** The manifest's Application starts, and the version-change steps of its start. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	/**
	 * Robolectric builds the Application class named in the manifest, so this cast holds only
	 * while that class is BaseApplication.
	 */
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns an editor on the file the upgrade tests expect AppPreferences to read; callers use
	 * commit, which writes synchronously, so the values are stored before the migration under test
	 * runs.
	 */
	private static SharedPreferences.Editor storedPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_PRIVATE).edit();
	}

	@Test
	public void firstStartOpensTheDatabaseMakesTheFoldersAndSetsLocaleDefaults() {
		BaseApplication app = app();
		assertTrue(DatabaseHolder.database.isOpen());
		assertTrue(new File(AppConstants.APP_DATA_DIR).isDirectory());
		assertTrue(new File(AppConstants.PHOTO_DIR).isDirectory());
		assertTrue(new File(AppConstants.BACKUP_DIR).isDirectory());
		assertEquals(app.getPackageName(), BaseApplication.packageName);
		// Thumbnail size is the density times 200 on a tablet and times 100 otherwise; for
		// example, density 2.0 on a phone gives 200, and the int cast drops any fraction.
		assertEquals((int) (BaseApplication.displayDensity * (BaseApplication.isTablet ? 200 : 100)), BaseApplication.thumbnailSize);
		// the test locale is en-US: prices exclude tax there
		assertFalse(AppPreferences.isTaxInclusive());
		assertTrue(AppPreferences.isSendConfirmationMessage());
	}

	@Test
	public void upgradeBelow251CopiesTheSingleShopHoursToEveryDay() {
		// A stored version of 250 is below 251, so initPreferences takes the upgrade path that
		// spreads the single open and close times over all days.
		storedPrefs().putInt("version.history.checked", 250).putString("open.time", "09:30").putString("close.time", "18:00")
				.putBoolean("tax.inclusive.flg", true).commit();
		app().initPreferences();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
		// Days run from 1 to 7, and each one must carry the copied times.
		for (int day = 1; day <= 7; day++) {
			assertEquals("09:30", hhmm.format(AppPreferences.getOpenTimeByDay(day)));
			assertEquals("18:00", hhmm.format(AppPreferences.getCloseTimeByDay(day)));
		}
		// the first-run default is not applied on an upgrade
		assertTrue(AppPreferences.isTaxInclusive());
	}

	@Test
	public void upgradeBelow422MovesReminderHeaderIntoTemplatesAndBelow428PicksPasswordAuth() {
		// Version 400 is below both 422 and 428, so one migration call runs both steps: the header
		// and footer are wrapped around the tags, and the security method becomes password.
		storedPrefs().putInt("version.history.checked", 400).putString("template.reminder.header", "Hello")
				.putString("template.reminder.footer", "See you").putString("admin.password", "1234").commit();
		app().migrateMessageTemplates();
		String sms = AppPreferences.getTemplateReminderSmsBody1();
		assertTrue(sms, sms.startsWith("Hello\n"));
		assertTrue(sms.contains(BookingMessages.TAG_CLIENT) && sms.contains(BookingMessages.TAG_SERVICE));
		assertTrue(sms.endsWith("See you\n"));
		// The SMS body and the other-channel reminder body are expected to come out identical.
		assertEquals(sms, AppPreferences.getTemplateReminderOthersBody1());
		assertEquals(AppConstants.SECURITY_METHOD_PASSWORD, AppPreferences.getSecurityAuthMethod());
	}

	@Test
	public void headerWithAnObjectReplacementCharacterLeavesTheTemplateAlone() {
		// Read before the prefs are written, so the comparison is against the body the migration
		// would otherwise replace.
		String before = AppPreferences.getTemplateReminderSmsBody1();
		// With U+FFFC in the header, the migration is expected to leave the reminder body
		// unchanged.
		storedPrefs().putInt("version.history.checked", 400).putString("template.reminder.header", "Hi \uFFFC").commit();
		app().migrateMessageTemplates();
		assertEquals(before, AppPreferences.getTemplateReminderSmsBody1());
	}
}
