/*
 * Starts MenuActivity through the package's launch intent and drives it under Robolectric. It
 * covers icon visibility, first-run demo data and the version record, the upgrade dialog, tap
 * throttling, the admin-password prompt and the info icon's diagnostics mail. Dialogs are reached
 * through ShadowDialog's latest dialog and started activities through the activity shadow. The
 * main looper is idled after actions so that posted work runs before the assertions.
 * ShadowSystemClock moves time forward so that taps fall inside or outside the one-second window.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.data.DatabaseHolder;
import app.data.DbUtils;
import app.support.AppConstants;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.marketing.MarketingPreferenceActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

/** Start to the menu, the info icon's diagnostics mail, and the rules of the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private MenuActivity startFromLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent must resolve to MenuActivity, so each test starts the screen the way
		// the launcher would.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		// setup() runs create, start and resume; idling the main looper then runs anything posted
		// during them.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Takes the first EditText found in the dialog's window, or null if there is none.
	 */
	private static EditText passwordField(AlertDialog dialog) {
		return findEditText(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search: children are visited in order and the first EditText found wins; any
	 * other view that has no such descendant gives null.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void startShowsTheMenuAndSeedsDemoDataOnce() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		MenuActivity menu = startFromLauncher();

		for (int id : new int[] {R.id.menu_customer, R.id.menu_catalog, R.id.menu_schedule, R.id.menu_marketing, R.id.menu_admin,
				R.id.menu_stats, R.id.menu_info, R.id.menu_accounting, R.id.menu_check_out, R.id.menu_report}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, menu.findViewById(R.id.goods_stock_layout).getVisibility());
		// With the start state of the test, the expiry label is expected to show the
		// expired-subscription text.
		assertEquals(menu.getString(R.string.msg_subscription_expired), ((TextView) menu.findViewById(R.id.license_expire_soon)).getText().toString());

		// first launch: the version is recorded and the demo data written off the main thread
		assertEquals(10, AppPreferences.getVersionHistoryChecked());
		// The demo rows are written off the main thread, so the CUSTOMER count is polled every 50
		// ms for up to 10 s before the exact counts are asserted.
		long deadline = System.currentTimeMillis() + 10000;
		while (DbUtils.countRows("CUSTOMER", DatabaseHolder.database) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// The seed is expected to hold three customers and one stylist.
		assertEquals(3, DbUtils.countRows("CUSTOMER", DatabaseHolder.database));
		assertEquals(1, DbUtils.countRows("STYLIST", DatabaseHolder.database));

		// the next start of the same version does not seed again
		MenuActivity.handleVersionChange(menu, menu.packageInfo);
		// Gives any background seeding started by the repeated call time to run; the count staying
		// at 3 shows that none was written.
		Thread.sleep(200);
		assertEquals(3, DbUtils.countRows("CUSTOMER", DatabaseHolder.database));
	}

	@Test
	public void upgradeRecordsTheVersionAndAnnouncesIt() {
		MenuActivity menu = startFromLauncher();
		// A recorded 400 against a package version of 401 makes handleVersionChange treat this
		// start as an upgrade.
		AppPreferences.setVersionHistoryChecked(400);
		AppPreferences.setReviewAskCount(3);
		PackageInfo newer = new PackageInfo();
		newer.versionCode = 401;
		newer.versionName = "4.0.1";

		MenuActivity.handleVersionChange(menu, newer);

		assertEquals(401, AppPreferences.getVersionHistoryChecked());
		// The upgrade resets the review-prompt count from 3 to 0 and marks the schedule
		// instruction as not yet shown.
		assertEquals(0, AppPreferences.getReviewAskCount());
		assertFalse(AppPreferences.isScheduleInstructionShowed());
		// The announcement dialog's positive button carries the whats_new text.
		assertEquals(menu.getString(R.string.whats_new), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void iconTapsWithinASecondAreDropped() {
		MenuActivity menu = startFromLauncher();
		// Moving the clock 2 s ahead first puts it past the one-second window of any earlier tap.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

		menu.findViewById(R.id.menu_customer).performClick();
		assertEquals(CustomerSearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// 600 ms after the accepted tap is inside the one-second window, so this schedule tap
		// starts nothing.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		menu.findViewById(R.id.menu_schedule).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());

		// 500 ms more makes 1100 ms since the accepted tap, so this tap passes; the dropped tap
		// did not restart the window.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		menu.findViewById(R.id.menu_schedule).performClick();
		assertEquals(ScheduleActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void protectedIconOpensOnlyWithTheAdminPassword() {
		// The password method and the marketing protect flag together make the marketing icon ask
		// for the admin password before it opens.
		AppPreferences.setAdminPassword("2468");
		AppPreferences.setSecurityAuthMethod(AppConstants.SECURITY_METHOD_PASSWORD);
		AppPreferences.setPasswordProtectMarketing(true);
		MenuActivity menu = startFromLauncher();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

		menu.findViewById(R.id.menu_marketing).performClick();
		AlertDialog prompt = latestDialog();
		// With a wrong password, nothing is started once the looper has run.
		passwordField(prompt).setText("1111");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Moves past the tap window again so that the second try is not dropped as a quick repeat.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		menu.findViewById(R.id.menu_marketing).performClick();
		prompt = latestDialog();
		passwordField(prompt).setText("2468");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MarketingPreferenceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoIconMailsTheDiagnosticsWithTheBackupArchive() throws Exception {
		// FileProvider keeps the roots it read first (an earlier test's app folders) in a static cache
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The field is private, so reflection is needed to clear it; the provider then reads its
		// roots again for this test's folders.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		MenuActivity menu = startFromLauncher();

		menu.findViewById(R.id.menu_info).performClick();
		AlertDialog contact = latestDialog();
		// The send-diagnostic button opens a warning dialog, and confirming that dialog builds the
		// mail.
		contact.findViewById(R.id.send_diagnostic_info).performClick();
		AlertDialog warning = latestDialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The mail is wrapped in a chooser, and the actual send intent sits in EXTRA_INTENT.
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version : "));
		// The read grant lets the chosen mail app open the archive's content URI.
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri archive = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", archive.getScheme());
		// The authority is the package name followed by ".file.provider".
		assertEquals(menu.getPackageName() + ".file.provider", archive.getAuthority());
		assertTrue(archive.getLastPathSegment().endsWith(".zip"));
		// the provider serves the written archive
		try (Cursor cursor = menu.getContentResolver().query(archive, null, null, null, null)) {
			// The query returns one row whose display name equals the URI's last segment and whose
			// size shows that the file is not empty.
			assertTrue(cursor.moveToFirst());
			assertEquals(archive.getLastPathSegment(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
		}
	}
}
