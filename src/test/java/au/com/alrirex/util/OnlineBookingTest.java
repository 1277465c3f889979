/*
 * Exercises online booking end to end: creating an account on OnlineBookingActivity, registering
 * devices, connecting a second device by PIN, receiving booking requests as pushes, and listing,
 * swiping away and accepting them. A request goes to OutsideHosts.booking through requestBooking.
 * deliverPushes then runs OnlineBookingGcmListenerService on each service intent the shadow
 * application recorded, and the tests check that the request is saved and that notification 888 is
 * posted; openFromNotification follows that notification into the request list. setUp fixes the
 * Android ID before the device ID and Firebase token are read. Several tests run AsyncTasks inline
 * so that uploads finish inside the click.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.BookingMgr;
import app.data.BookingRepository;
import app.data.CustomerMgr;
import app.support.ServiceRepository;
import au.com.alrirex.activity.admin.OnlineBookingActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.util.gcm.OnlineBookingGcmListenerService;
import au.com.alrirex.util.support.OutsideHosts;
import au.com.alrirex.util.support.PaidSubscription;
import net.tapnail.R;
import net.tapnail.host.booking.BookingServer;

/** Online booking against the booking server replacement and the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookingTest {

	private Application app;
	/**
	 * The device ID and Firebase token this device registers with each account, both read in
	 * setUp.
	 */
	private String deviceId;
	private String token;

	@Before
	public void setUp() throws Exception {
		OutsideHosts.start();
		app = RuntimeEnvironment.getApplication();
		// ANDROID_ID is set to a fixed value before the device ID is read.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		deviceId = DeviceId.get(app);
		token = FirebaseInstanceId.getInstance().getToken();
	}

	/** Runs the messaging service on the intents the push stand-in started, as the system would. */
	private void deliverPushes() {
		Intent intent;
		// Drains the started-service queue. Each getNextStartedService call removes one intent and
		// null ends the loop, so each queued intent is handled once.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// create then startCommand runs the service for one start, the way the system would,
			// with flags 0 and start ID 1 for every intent.
			Robolectric.buildService(OnlineBookingGcmListenerService.class, intent).create().startCommand(0, 1);
		}
	}

	/** Opens the request list the way the app's booking notification does. */
	private OnlineBookingActivity openFromNotification() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 888 is the notification ID the booking tests check for; the PIN test looks for ID 0
		// instead.
		Notification notification = shadowOf(notifications).getNotification(888);
		// The saved intent of the content PendingIntent is what a tap would launch, so the screen
		// gets the same extras.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		OnlineBookingActivity screen = Robolectric.buildActivity(OnlineBookingActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Registers the account with this device, as saved by Create, and opens the screen. */
	private OnlineBookingActivity openWithAccount(String name) {
		// Registers this device's token with the account on the server first; the test fails here
		// if the server refuses.
		assertTrue(OnlineBookingUtil.registerToken(token, name, deviceId));
		AppPreferences.setOnlineBookingAccountName(name);
		// Runs AsyncTasks on the calling thread, so tasks started while the screen is set up
		// finish before setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		OnlineBookingActivity screen = Robolectric.buildActivity(OnlineBookingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Builds the fields of one request: stylist -11, a 10:30 slot on the given day, no service
	 * menus, a memo, and a request time of now in yyyy-MM-dd HH:mm.
	 */
	private static Map<String, String> request(String name, String day) {
		Map<String, String> data = new HashMap<>();
		data.put("stylist_id", "-11");
		data.put("name", name);
		data.put("tel", "0400 000 001");
		data.put("email", "guest@example.com");
		data.put("date", day);
		data.put("time", "10:30");
		data.put("service_menu_ids", "[]");
		data.put("memo", "first visit");
		data.put("request_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		return data;
	}

	/**
	 * Makes this device one with Google Play installed (the Play Store and Play services packages,
	 * signed with the certificate play-services-base checks), as the online booking screen needs.
	 */
	private void installGooglePlay() throws Exception {
		// Reflection reads the static array zza of com.google.android.gms.common.zzl. The bytes of
		// its first element become the signature given to both packages.
		Object[] certificates = (Object[]) getStatic("com.google.android.gms.common.zzl", "zza");
		// zzc is declared on the element's superclass, so it is looked up there; setAccessible
		// lets the call through whatever its access.
		java.lang.reflect.Method bytes = certificates[0].getClass().getSuperclass().getDeclaredMethod("zzc");
		bytes.setAccessible(true);
		android.content.pm.Signature google = new android.content.pm.Signature((byte[]) bytes.invoke(certificates[0]));
		for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			// Integer.MAX_VALUE keeps the installed version above any minimum version a check may
			// ask for.
			info.versionCode = Integer.MAX_VALUE;
			info.signatures = new android.content.pm.Signature[] {google};
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			// Both packages are marked as system apps.
			info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	/**
	 * Reads a static field by name, whatever its access; the instance passed is null because the
	 * field is static.
	 */
	private static Object getStatic(String className, String field) throws Exception {
		java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void anAccountCreatedOnTheScreenUploadsTheMasterAndReceivesABooking() throws Exception {
		// Google Play is installed before the screen is built, since the screen needs it.
		installGooglePlay();
		// Runs AsyncTasks inline, so the create and upload work ends within the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		OnlineBookingActivity screen = Robolectric.buildActivity(OnlineBookingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) screen.findViewById(R.id.user_name)).setText("Salon-One");
		((EditText) screen.findViewById(R.id.salon_name)).setText("Salon One");
		((EditText) screen.findViewById(R.id.tel)).setText("02 9000 0000");
		((EditText) screen.findViewById(R.id.email)).setText("desk@salon.example");
		View create = screen.findViewById(R.id.button_create);
		assertTrue(create.isEnabled());

		// unpaid: the licence prompt, and nothing reaches the server
		create.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(OutsideHosts.booking.getAccount("salon-one"));

		// With a subscription in place, the same click goes through.
		PaidSubscription.set();
		create.performClick();
		ShadowLooper.idleMainLooper();
		// The name typed as Salon-One is stored, and looked up on the server, as salon-one.
		assertEquals("salon-one", AppPreferences.getOnlineBookingAccountName());
		assertTrue(screen.findViewById(R.id.data_upload).isEnabled());
		BookingServer.Account account = OutsideHosts.booking.getAccount("salon-one");
		assertEquals("Salon One", account.salonName);
		// The uploaded master data is checked as raw JSON text for an entry named with the
		// non_named string.
		assertTrue(account.masterData, account.masterData.contains("\"name\":\"" + screen.getString(R.string.non_named) + "\""));

		// The server accepts a request for this known account; deliverPushes then hands the
		// resulting push to the service.
		assertTrue(OutsideHosts.booking.requestBooking("salon-one", request("Guest Visitor", "2027-03-04")));
		deliverPushes();

		// The range runs from 86,400,000 ms (24 hours) ago to now. The request's own date is in
		// 2027, so what falls in this range is the request time that request() set to now.
		List<OnlineBooking> saved = BookingRepository.findByDateRange(new Date(System.currentTimeMillis() - 86400000L), new Date());
		assertEquals(1, saved.size());
		assertEquals("Guest Visitor", saved.get(0).getName());
		assertEquals("0400 000 001", saved.get(0).getPhone());
		// The saved start time joins the request's date and time fields.
		assertEquals("2027-03-04 10:30", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(saved.get(0).getStartTime()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(888));
	}

	@Test
	public void anotherDeviceConnectsOnlyWithThePinPushedToTheFirst() throws Exception {
		assertTrue(OnlineBookingUtil.registerToken(token, "salon-two", deviceId));
		// A wrong PIN is refused before any PIN has been sent.
		assertFalse(OnlineBookingUtil.connectDeviceWithPin("token-b", "salon-two", "device-b", "0000-wrong"));

		assertEquals(1, OnlineBookingUtil.sendPinToDevice("salon-two", "device-b"));
		// The PIN is read from the server's account record, not from the notification.
		String pin = OutsideHosts.booking.getAccount("salon-two").pin;
		deliverPushes();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PIN push posts a notification under ID 0.
		assertNotNull(shadowOf(notifications).getNotification(0));

		assertTrue(OnlineBookingUtil.checkPin(pin, "salon-two"));
		assertTrue(OnlineBookingUtil.connectDeviceWithPin("token-b", "salon-two", "device-b", pin));
		// Once connected, the server maps device-b to its token.
		assertEquals("token-b", OutsideHosts.booking.getAccount("salon-two").devices.get("device-b"));
	}

	@Test
	public void requestsForAnUnknownAccountOrAnotherDeviceAreNotSaved() throws Exception {
		// The server accepts no request for an account it does not know.
		assertFalse(OutsideHosts.booking.requestBooking("no-such-salon", request("Nobody", "2027-03-05")));
		// salon-three is registered only to device-c with another token. Its request is accepted,
		// but nothing is saved on this device.
		assertTrue(OnlineBookingUtil.registerToken("token-of-another-phone", "salon-three", "device-c"));
		assertTrue(OutsideHosts.booking.requestBooking("salon-three", request("Elsewhere", "2027-03-05")));
		deliverPushes();

		assertTrue(BookingRepository.findByDateRange(new Date(System.currentTimeMillis() - 86400000L), new Date()).isEmpty());
		// Salon details are set for refreshOnlineMaster, which must still fail for an account the
		// server does not know.
		AppPreferences.setOnlineBookingSalonName("Salon Three");
		AppPreferences.setOnlineBookingSalonTel("02 9000 0003");
		AppPreferences.setOnlineBookingSalonEmail("three@salon.example");
		assertFalse(OnlineBookingUtil.refreshOnlineMaster("no-such-salon", "Anyone"));
	}

	@Test
	public void theProcessingDialogClosesWhenTheUploadEnds() throws Exception {
		OnlineBookingActivity screen = openWithAccount("salon-four");
		// The subscription is set after the screen opens and before the upload click.
		PaidSubscription.set();

		screen.findViewById(R.id.data_upload).performClick();
		ShadowLooper.idleMainLooper();

		assertNotNull(OutsideHosts.booking.getAccount("salon-four").masterData);
		// The processing dialog is no longer showing once the inline upload has run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reflectNowReachesTheAccountTypedInCapitals() throws Exception {
		OnlineBookingActivity screen = openWithAccount("salon-five");
		((EditText) screen.findViewById(R.id.user_name)).setText("Salon-Five");

		screen.findViewById(R.id.reflect_now).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("[]", OutsideHosts.booking.getAccount("salon-five").blockSlots);
	}

	@Test
	public void aRequestWithoutAMemoIsListed() throws Exception {
		assertTrue(OnlineBookingUtil.registerToken(token, "salon-six", deviceId));
		Map<String, String> noMemo = request("No Memo", "2027-03-06");
		// The memo key is removed entirely, not set to an empty value.
		noMemo.remove("memo");
		assertTrue(OutsideHosts.booking.requestBooking("salon-six", noMemo));
		deliverPushes();

		ListView list = openFromNotification().findViewById(R.id.booking_request_list);
		// The first row shows the request's name, so a row was built without a memo.
		assertEquals("No Memo", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aPendingRequestShowsDeleteOnlyOnceSwipedAndIsDeletedByIt() throws Exception {
		assertTrue(OnlineBookingUtil.registerToken(token, "salon-seven", deviceId));
		assertTrue(OutsideHosts.booking.requestBooking("salon-seven", request("Swiped Guest", "2027-03-07")));
		deliverPushes();
		ListView list = openFromNotification().findViewById(R.id.booking_request_list);
		View row = list.getChildAt(0);
		View delete = row.findViewById(R.id.bottom);
		// Delete stays hidden until the row is swiped.
		assertFalse(delete.isShown());

		View swipe = row.findViewById(R.id.swipe_layout);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px from the right edge at mid-height and ends at x 10, a leftward
		// swipe of nearly the full width.
		float x = swipe.getWidth() - 10f, y = swipe.getHeight() / 2f;
		// The events are down, a move 50 px left, a move to x 10, and up, all with the same
		// timestamp t.
		for (float[] at : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 50},
				{MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
			// obtain takes the down time, event time, action, x, y and meta state; the action,
			// stored as a float, is cast back to an int.
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) at[0], at[1], y, 0));
		}
		assertTrue(delete.isShown());
		delete.performClick();
		// Clicking delete removes the request from the store at once.
		assertTrue(BookingRepository.findByDateRange(new Date(System.currentTimeMillis() - 86400000L), new Date()).isEmpty());
	}

	@Test
	public void anAcceptedRequestIsBookedForTheCustomerPickedAndLinked() throws Exception {
		// Demo data supplies the stylist, service menu and customer that the acceptance uses.
		ScheduleScreens.addDemoData();
		PaidSubscription.set();
		// The first stylist and the first service menu become the request's stylist and its single
		// menu, sent as a JSON array holding one quoted ID.
		int stylistId = ServiceRepository.getStylists().get(0).getId();
		int menuId = ServiceRepository.listAll().get(0).getId();
		assertTrue(OnlineBookingUtil.registerToken(token, "salon-eight", deviceId));
		Map<String, String> data = request("Booked Guest", "2027-03-08");
		data.put("stylist_id", Integer.toString(stylistId));
		data.put("service_menu_ids", "[\"" + menuId + "\"]");
		assertTrue(OutsideHosts.booking.requestBooking("salon-eight", data));
		deliverPushes();

		OnlineBookingActivity requests = openFromNotification();
		((ListView) requests.findViewById(R.id.booking_request_list)).getChildAt(0).findViewById(R.id.surface).performClick();
		CustomerSearchActivity search = Robolectric.buildActivity(CustomerSearchActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
		((ListView) search.findViewById(R.id.customer_list)).performItemClick(null, 0, 0);
		AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.button_save).performClick();

		// The accepted request holds the ID of the booking made from it.
		OnlineBooking accepted = BookingRepository.findByDateRange(new Date(System.currentTimeMillis() - 86400000L), new Date()).get(0);
		Booking made = BookingMgr.findById(accepted.getBookingId());
		assertEquals(CustomerMgr.search(null).get(0).getId(), made.getCustomerId());
		assertEquals(Integer.valueOf(stylistId), made.getStylistId2());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// The booking runs from 10:30 to 11:30 on the requested day, one hour.
		assertEquals("2027-03-08 10:30 - 2027-03-08 11:30", f.format(made.getStartDateTime()) + " - " + f.format(made.getEndDateTime()));
		assertEquals(Integer.valueOf(menuId), made.getServiceMenuList().get(0).getServiceMenuMasterId());
		assertEquals("first visit", made.getMemo());
		// The booking is flagged as made online.
		assertTrue(made.isOnlineBookingFlg());
	}
}
