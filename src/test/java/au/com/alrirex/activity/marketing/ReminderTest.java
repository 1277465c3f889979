package au.com.alrirex.activity.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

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
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.OutsideHosts;
import net.tapnail.R;
import net.tapnail.host.mail.GmailServer;

/** J16: a reminder for tomorrow's booking, sent by e-mail through the mail replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Account owner = new Account("owner@salon.example", "com.google");
	private ShopData shop;

	@Before
	public void setUp() throws Exception {
		OutsideHosts.start();
		shop = ShopData.create();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(owner);
		OutsideHosts.gmail.acceptToken("token-r");
		AppPreferences.setGa2(owner.name);
		AppPreferences.setGmailOauthToken("token-r");
		AppPreferences.setTemplateReminderTitle("Reminder");
		AppPreferences.setTemplateReminderOthersBody1("See you tomorrow");
		AppPreferences.setLastReminderSendMethod(0);
	}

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
		ReminderSendActivity activity = Robolectric.buildActivity(ReminderSendActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.bookingList);
		assertEquals(1, list.getAdapter().getCount());

		((CheckBox) activity.findViewById(R.id.select_all)).setChecked(true);
		int before = OutsideHosts.gmail.getSent().size();
		activity.findViewById(R.id.send).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		List<GmailServer.SentMessage> sent = OutsideHosts.gmail.getSent();
		assertEquals(before + 1, sent.size());
		assertEquals("[alice@example.com]", sent.get(before).to.toString());
		assertTrue(sent.get(before).text, sent.get(before).text.contains("See you tomorrow"));
		assertNotNull(BookingMgr.findById(booking.getId()).getReminderSentDateTime());
	}

	@Test
	public void withNothingCheckedNoMailGoesOut() {
		tomorrowsBooking();
		ReminderSendActivity activity = Robolectric.buildActivity(ReminderSendActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		int before = OutsideHosts.gmail.getSent().size();
		activity.findViewById(R.id.send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, OutsideHosts.gmail.getSent().size());
	}
}
