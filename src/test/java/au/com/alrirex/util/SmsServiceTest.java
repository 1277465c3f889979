/*
 * Checks the app's SMS path against the local SMS server that OutsideHosts starts: a reminder run
 * with no credit, a credit transfer the server refuses, and the balance when no account is stored.
 * setUp starts the shared hosts and gives the account a balance of 2, which a test may lower or
 * read back. The reminder helper fires the alarm receiver directly and then polls the shadow
 * NotificationManager for notification id 1 to see how the run ended.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Booking;

import au.com.alrirex.util.support.OutsideHosts;
import net.tapnail.R;

/** SMS sending and credit against the SMS server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SmsServiceTest {

	@Before
	public void setUp() throws Exception {
		// After the first call start only reattaches the push server, so the same SmsServer and
		// its sent-message list carry over between tests; only the balance below is reset for each
		// test.
		OutsideHosts.start();
		AppPreferences.setFirebaseAccount("sms-account");
		// This must follow start, because the sms field is assigned only there.
		OutsideHosts.sms.setBalance("sms-account", 2);
	}

	/** Tomorrow's booking of a customer with a phone number, reminded by the auto reminder (SMS and mail mode). */
	private Booking remindTomorrowsBooking() throws Exception {
		ShopData shop = ShopData.create();
		shop.customer.setPhoneNumber("+61 400 555 666");
		CustomerMgr.update(shop.customer);
		Booking booking = shop.booking();
		// Tomorrow at 11 with the current minutes and seconds kept, ending one hour later at 12.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 11);
		booking.setStartDateTime(c.getTime());
		c.add(Calendar.HOUR_OF_DAY, 1);
		booking.setEndDateTime(c.getTime());
		BookingMgr.update(booking);
		// The reminder settings are stored before the receiver is fired so that its run sees them.
		AppPreferences.setAutoReminderMode(2);
		AppPreferences.setAutoReminderTargetBookingOffset(1);

		new AutoBookingReminderReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("net.alrirex.intent.action.ALARM"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each round so
		// work the receiver posted there can run; it stops as soon as notification 1 exists.
		for (int i = 0; i < 200 && shadowOf(notifications).getNotification(1) == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return booking;
	}

	private static String notificationText() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return String.valueOf(shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void withoutCreditNoSmsIsSentAndTheNotificationSaysSo() throws Exception {
		OutsideHosts.sms.setBalance("sms-account", 0);
		// Counted first because the sent list is shared with earlier tests; the check is that the
		// count does not grow.
		int before = OutsideHosts.sms.getSentSms().size();

		Booking booking = remindTomorrowsBooking();

		assertEquals(before, OutsideHosts.sms.getSentSms().size());
		// A null reminder-sent time shows the booking was not marked as reminded.
		assertNull(BookingMgr.findById(booking.getId()).getReminderSentDateTime());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_failed_to_send_sms_insufficient_credit), notificationText());
	}

	@Test
	public void creditForAnUnpaidPurchaseIsNotTransferred() throws Exception {
		// No payment exists for "purchase-token", so the transfer returns false and the balance of
		// 2 from setUp stays as it was.
		assertFalse(SmsApiUtil.transferCredit(500, "purchase-token", "sms.500", "sms-account"));
		assertEquals(2, SmsApiUtil.getBalance());
	}

	@Test
	public void withoutAnAccountTheBalanceIsZero() throws Exception {
		AppPreferences.setFirebaseAccount(null);
		assertEquals(0, SmsApiUtil.getBalance());
	}
}
