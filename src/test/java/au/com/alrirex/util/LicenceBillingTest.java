/*
 * Drives the licence screens under Robolectric and checks the stored subscription and the status
 * text after four actions: a purchase attempt, a licence check against the server, a key import
 * and a store restore. Each test builds its activity with setup(), clicks one button, and then
 * drains the main looper, either directly or through waitFor, before it asserts. Subscription
 * state is written through AppPreferences and read back through SubscriptionHelper.isSubscribed().
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import app.support.SubscriptionHelper;
import au.com.alrirex.activity.admin.LicenseActivity;
import au.com.alrirex.activity.admin.LicenseToolActivity;
import au.com.alrirex.data.service.LicenseRepository;
import au.com.alrirex.util.support.OutsideHosts;
import net.tapnail.R;

/** The subscription screen on the billing stand-in (unpaid) and the licence server (refuses). */
@RunWith(RobolectricTestRunner.class)
public class LicenceBillingTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, and so before any activity in it is built.
		OutsideHosts.start();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls at most 200 times with a 50 ms sleep, about 10 seconds in all. It returns quietly
		// when the limit is reached, so a timeout shows up as a failure in the assertions that
		// follow the call.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			// Each round runs whatever has been queued on the main thread since the last round,
			// which the condition may depend on.
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aPurchaseFlowEndsUnpaidAndTheScreenShowsNotPurchased() throws Exception {
		LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertTrue(activity.findViewById(R.id.button_subscribe).isEnabled());
		activity.findViewById(R.id.button_subscribe).performClick();
		ShadowLooper.idleMainLooper();

		// After the subscribe click there is still no subscription and no stored purchase token.
		assertFalse(SubscriptionHelper.isSubscribed());
		assertNull(AppPreferences.getStoredSpt());
		assertEquals(activity.getString(R.string.not_purchased),
				((TextView) activity.findViewById(R.id.auto_renewable_status)).getText().toString());
	}

	@Test
	public void aRefusedLicenceCheckClearsAStoredSubscription() throws Exception {
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.MONTH, 1);
		// Seeds a subscription held on the device: a purchase date of now, an expiry one month on,
		// and a stored token. With these, isSubscribed() is true before the check.
		AppPreferences.setStoredSpd(new Date());
		AppPreferences.setStoredDateEd(expiry.getTime());
		AppPreferences.setPs(1);
		AppPreferences.setIr(true);
		AppPreferences.setStoredSpt("purchase-token-of-a-subscription-bought-elsewhere");
		assertTrue(SubscriptionHelper.isSubscribed());
		// The number of licence checks made so far; the wait below needs one more than this.
		int checks = OutsideHosts.licence.getChecks().size();

		LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		activity.findViewById(R.id.refresh_status_button).performClick();
		// Both conditions must hold: the check has been recorded and the stored purchase date is
		// gone.
		waitFor(() -> OutsideHosts.licence.getChecks().size() > checks && !SubscriptionHelper.hasPurchaseDate());

		// Exactly one licence check is made per refresh click.
		assertEquals(checks + 1, OutsideHosts.licence.getChecks().size());
		assertFalse(SubscriptionHelper.isSubscribed());
		assertNull(AppPreferences.getStoredSpt());
		assertEquals(activity.getString(R.string.not_purchased),
				((TextView) activity.findViewById(R.id.auto_renewable_status)).getText().toString());
	}

	@Test
	public void aLicenceKeyThatDoesNotVerifyIsNotRegistered() throws Exception {
		LicenseToolActivity activity = Robolectric.buildActivity(LicenseToolActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.lic_key)).setText("MjAyNi0wMS0wMSwyMDk5LTEyLTMx.c2lnbmF0dXJl");
		activity.findViewById(R.id.button_import).performClick();

		assertEquals(activity.getString(R.string.msg_not_valid_common, activity.getString(R.string.license)),
				ShadowToast.getTextOfLatestToast());
		// No licence row is saved for a key that fails verification.
		assertNull(LicenseRepository.findLatest());
	}

	@Test
	public void restoringThroughTheOldStoreServiceFindsNoBillingService() throws Exception {
		LicenseToolActivity activity = Robolectric.buildActivity(LicenseToolActivity.class).setup().get();
		activity.findViewById(R.id.button_restore).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(AppPreferences.getStoredSpt());
		assertFalse(SubscriptionHelper.isSubscribed());
		// The latest dialog must be closed once the restore has run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
