/*
 * Drives the reminder screens under Robolectric against the outside hosts, whose gmail and sms
 * members record what is sent and hold SMS balances. setUp registers a device account and stores
 * its name and an OAuth token that the mail host accepts, and tomorrowsBooking moves a shop
 * booking to tomorrow for a customer with an e-mail address. The tests tick bookings and confirm a
 * mail send, send with nothing ticked, sign in and fund SMS credit before firing the scheduled
 * alarm for full-auto reminders, and try a credit purchase. Each result is read back from the
 * hosts, the stored booking or the screen.
 */
package au.com.alrirex.activity.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.CreditLog;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.OutsideHosts;
import net.tapnail.R;
import net.tapnail.host.mail.GmailServer;

/** A reminder for tomorrow's booking, sent by e-mail through the mail replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Added to the shadow AccountManager in setUp, and its name is saved with setGa2; the SMS test
	 * clears that saved name again.
	 */
	private final Account owner = new Account("owner@salon.example", "com.google");
	/**
	 * Rebuilt in each setUp, so every test starts from its own customer and bookings.
	 */
	private ShopData shop;

	@Before
	public void setUp() throws Exception {
		// Started first because later steps configure and read OutsideHosts.gmail and
		// OutsideHosts.sms.
		OutsideHosts.start();
		shop = ShopData.create();
		// Runs paused AsyncTasks on the calling thread, so background work that a click or a setup
		// starts has finished before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Granted so that code under test which lists device accounts can see the owner account
		// added next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(owner);
		// The same token string is stored in the preferences below, so the stored token is one the
		// mail host accepts.
		OutsideHosts.gmail.acceptToken("token-r");
		AppPreferences.setGa2(owner.name);
		AppPreferences.setGmailOauthToken("token-r");
		AppPreferences.setTemplateReminderTitle("Reminder");
		// The mail test later checks that the sent text contains this line.
		AppPreferences.setTemplateReminderOthersBody1("See you tomorrow");
		AppPreferences.setLastReminderSendMethod(0);
	}

	/**
	 * Gives the shop customer an e-mail and saves it, then moves a new booking to tomorrow at 11
	 * with a one-hour end and marks it not completed. The minutes come from the current time: at
	 * 14:37 the booking runs from 11:37 to 12:37 tomorrow.
	 */
	private Booking tomorrowsBooking() {
		shop.customer.setEmail("alice@example.com");
		CustomerMgr.update(shop.customer);
		Booking booking = shop.booking();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 11);
		booking.setStartDateTime(c.getTime());
		c.add(Calendar.HOUR_OF_DAY, 1);
		booking.setEndDateTime(c.getTime());
		booking.setServiceCompleteFlg(false);
		BookingMgr.update(booking);
		return booking;
	}

	@Test
	public void aCheckedBookingIsRemindedByMailAndMarkedSent() {
		Booking booking = tomorrowsBooking();
		// setup() runs the lifecycle up to resume, and the idle then drains the posts that fill
		// the booking list.
		ReminderSendActivity activity = Robolectric.buildActivity(ReminderSendActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.bookingList);
		// Only the booking moved to tomorrow is listed.
		assertEquals(1, list.getAdapter().getCount());

		((CheckBox) activity.findViewById(R.id.select_all)).setChecked(true);
		// The sent count is taken before the send, so messages from earlier work do not affect the
		// check.
		int before = OutsideHosts.gmail.getSent().size();
		// Send opens a confirmation dialog, and its positive button starts the actual send.
		activity.findViewById(R.id.send).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		List<GmailServer.SentMessage> sent = OutsideHosts.gmail.getSent();
		assertEquals(before + 1, sent.size());
		// The recipient list holds just the customer's address.
		assertEquals("[alice@example.com]", sent.get(before).to.toString());
		assertTrue(sent.get(before).text, sent.get(before).text.contains("See you tomorrow"));
		// After the send the stored booking carries a reminder-sent time.
		assertNotNull(BookingMgr.findById(booking.getId()).getReminderSentDateTime());
	}

	@Test
	public void withNothingCheckedNoMailGoesOut() {
		tomorrowsBooking();
		ReminderSendActivity activity = Robolectric.buildActivity(ReminderSendActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Unlike the first test, no box is ticked and no dialog is answered, so the sent count
		// must stay the same.
		int before = OutsideHosts.gmail.getSent().size();
		activity.findViewById(R.id.send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, OutsideHosts.gmail.getSent().size());
	}

	/**
	 * Builds the reminder screen from the intent started by the marketing menu's "reminder" entry,
	 * so the screen receives whatever that intent carries.
	 */
	private static ReminderSendActivity openFromMarketingMenu() {
		MarketingPreferenceActivity menu = Robolectric.buildActivity(MarketingPreferenceActivity.class).setup().get();
		PreferenceFragmentCompat entries = (PreferenceFragmentCompat) menu.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		entries.findPreference("reminder").performClick();
		Intent reminder = shadowOf(menu).getNextStartedActivity();
		ReminderSendActivity activity = Robolectric.buildActivity(ReminderSendActivity.class, reminder).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Signs in through the refresh button (the sign-in stand-in), gives the account credit on the SMS server and refreshes. */
	private static String signInWithCredit(ReminderSendActivity activity, int credit) {
		// The first refresh starts the sign-in screen for a result.
		activity.findViewById(R.id.refresh_credit).performClick();
		Intent toSignIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		SignInStandInActivity signIn = Robolectric.buildActivity(SignInStandInActivity.class, toSignIn).setup().get();
		// Returns the sign-in screen's result to the reminder screen, after which a Firebase
		// account is expected in the preferences.
		shadowOf(activity).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		String account = AppPreferences.getFirebaseAccount();
		assertNotNull(account);
		// Funding has to wait until sign-in, because the balance is keyed by the account name read
		// just above.
		OutsideHosts.sms.setBalance(account, credit);
		// A second refresh fetches the balance; the idle lets the credit text update before it is
		// compared.
		activity.findViewById(R.id.refresh_credit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(String.valueOf(credit), credit(activity));
		return account;
	}

	private static String credit(ReminderSendActivity activity) {
		return ((TextView) activity.findViewById(R.id.sms_credit)).getText().toString();
	}

	@Test
	public void fullAutoRemindersGoBySmsDebitTheCreditAndShowInTheHistory() throws Exception {
		Booking booking = tomorrowsBooking();
		// Clears the account name saved in setUp; this test expects the reminder to go by SMS.
		AppPreferences.setGa2(null);
		AppPreferences.setTemplateReminderSmsBody1("See you tomorrow");
		ReminderSendActivity activity = openFromMarketingMenu();
		((MaterialButtonToggleGroup) activity.findViewById(R.id.auto_reminder_type_segment)).check(R.id.reminder_full_auto);
		// A credit of 3 is funded, so one SMS should leave 2.
		String account = signInWithCredit(activity, 3);

		// the day's alarm sends the reminders
		int before = OutsideHosts.sms.getSentSms().size();
		Context app = RuntimeEnvironment.getApplication();
		// Fires the PendingIntent of the next alarm on the shadow AlarmManager, which choosing
		// full auto is expected to have scheduled.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 200 times at 25 ms, about five seconds, and treats the send as finished once
		// any notification has been posted.
		for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}

		// 3 funded minus one SMS sent leaves 2.
		assertEquals(2, OutsideHosts.sms.getBalance(account));
		assertEquals(before + 1, OutsideHosts.sms.getSentSms().size());
		// endsWith accepts any prefix before the local number.
		assertTrue(OutsideHosts.sms.getSentSms().get(before).getString("phone").endsWith("0400111222"));
		assertNotNull(BookingMgr.findById(booking.getId()).getReminderSentDateTime());

		activity.findViewById(R.id.view_sms_history).performClick();
		SmsHistoryActivity history = Robolectric.buildActivity(SmsHistoryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.history_list);
		// One history row records the funded 3 and the next the 2 left after the SMS, in that
		// order.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(3, ((CreditLog) rows.getAdapter().getItem(0)).getBalance());
		assertEquals(2, ((CreditLog) rows.getAdapter().getItem(1)).getBalance());
	}

	@Test
	public void anSmsCreditPurchaseEndsUnpaidAndAddsNoCredit() throws Exception {
		ReminderSendActivity activity = openFromMarketingMenu();
		// The purchase starts from the balance of 3 set here.
		String account = signInWithCredit(activity, 3);
		// the billing stand-in offers the 300 SMS pack
		TextView purchase = (TextView) activity.findViewById(R.id.purchase_sms_credit);
		// The message argument shows the button's text if the check fails.
		assertTrue(purchase.getText().toString(), purchase.isEnabled() && purchase.getText().toString().contains("300 SMS"));

		purchase.performClick();
		ShadowLooper.idleMainLooper();

		// The balance on the host and the credit on the screen both stay at the 3 funded before
		// the purchase.
		assertEquals(3, OutsideHosts.sms.getBalance(account));
		assertEquals("3", credit(activity));
	}
}
