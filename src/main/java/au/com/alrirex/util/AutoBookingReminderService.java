/*
 * Sends booking reminders by email and SMS for the bookings a set number of days ahead, then posts
 * a notification saying how many customers were reached. onStartCommand gathers the bookings still
 * lacking an email or SMS sent date, re-arms the daily alarm and starts sending. Each email goes
 * out on its own thread, and the last one to finish hands over to the SMS chain on the handler's
 * thread. SMS go out one booking at a time: sendSms submits every part, smsSentReceiver counts the
 * per-part broadcasts, records the booking and sends the next after 15 seconds. sendSummary then
 * notifies and stops the service.
 */
package au.com.alrirex.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;

import app.support.DebugLog;
import au.com.alrirex.activity.marketing.ReminderSendActivity;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.data.entity.Booking;
import au.com.alrirex.data.entity.BookingFilter;
import au.com.alrirex.data.store.BookingStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import net.tapnail.R;

public class AutoBookingReminderService extends Service {
	int unsetId = 999999999;
	/**
	 * emailProcessedCount counts finished email threads, whether they succeeded or failed;
	 * smsIndex is the next booking to text, and smsPartsSent and smsPartCount track the parts of
	 * the current message.
	 */
	int emailProcessedCount = 0;
	int smsIndex, smsPartsSent, smsPartCount;

	List<Booking> emailBookings, sentEmailBookings;
	List<Booking> pendingSms, sentBookings;

	/**
	 * A random suffix makes the action unique to this instance, so the receiver only sees its own
	 * sent broadcasts.
	 */
	String smsSentAction = "SMS_SENT." + UUID.randomUUID().toString();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logDebugFormatted("AutoBookingReminderService", "onCreate");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logDebugFormatted("AutoBookingReminderService", "onDestroy");
		unregisterReceiver(smsSentReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.logDebugFormatted("AutoBookingReminderService", "intent received");

		// When reminders are off the service stops without re-arming the next alarm.
		if (!AppPreferences.isAutoReminderUse()) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		Calendar targetDate = Calendar.getInstance();
		// With an offset of 1, the bookings dated tomorrow are the ones reminded.
		targetDate.add(Calendar.DATE, AppPreferences.getAutoReminderTargetBookingOffset());
		DebugLog.logDebugFormatted("AutoBookingReminderService", "reminder target date : %s", StringUtil.formatDate(targetDate.getTime()));
		emailBookings = new ArrayList<Booking>();
		sentEmailBookings = new ArrayList<Booking>();
		pendingSms = new ArrayList<Booking>();
		sentBookings = new ArrayList<Booking>();

		// get booking list
		List<Booking> bookings = BookingStore.findBookings(targetDate.getTime(), new BookingFilter());
		for (Booking booking : bookings) {
			DebugLog.logDebugFormatted("AutoBookingReminderService", "%s %s %s %s", booking.getCustomer(), getPackageName(), StringUtil.formatDateTime(booking.getDate()),
					booking.getCustomer().getEmail(), booking.getCustomer().getMobile());
			// A booking qualifies for email if it has an address and no email sent date. SMS also
			// needs the permission and a number left after stripping non-phone characters. A
			// booking can be in both lists.
			if (!StringUtil.isEmpty(booking.getCustomer().getEmail()) && booking.getEmailSentDate() == null) {
				emailBookings.add(booking);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
					&& !StringUtil.isEmpty(StringUtil.stripNonPhoneChars(booking.getCustomer().getMobile())) && booking.getSmsSentDate() == null) {
				pendingSms.add(booking);
			}
		}

		DebugLog.logDebugFormatted("AutoBookingReminderService", "emailList %d smsList %d", emailBookings.size(), pendingSms.size());

		// The alarm is one-shot, so the next day's run is armed here before any sending starts.
		scheduleDailyReminder(getApplicationContext());

		if (emailBookings.size() == 0 && pendingSms.size() == 0) {
			stopSelf();
		} else {
			if (emailBookings.size() > 0) {
				sendEmails();
			} else {
				// no emails to send, move to next step.
				smsIndex = 0;
				sendSms(0);
			}

		}

		return START_STICKY;
	}

	private void sendEmails() {
		emailProcessedCount = 0;

		final String fromAddress = AppPreferences.getGa2();
		for (final Booking booking : emailBookings) {
			final String toAddress = booking.getCustomer().getEmail();
			// The Handler binds to the thread running onStartCommand, the service's main thread,
			// so the SMS step posted below runs there rather than on a worker thread.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String subject = getString(R.string.reminder_subject);
						String body = ReminderSendActivity.buildMessage(booking, MessageType.MessageTypeReminder, AutoBookingReminderService.this);
						String ccAddress = (AppPreferences.isReminderCcMyself()) ? fromAddress : null;

						new ReminderEmailSender(getApplicationContext()).send(subject, body, fromAddress, toAddress, ccAddress);

						// save the sent time
						booking.setEmailSentDate(new Date());
						booking.setItems(null);
						BookingStore.save(booking);
						synchronized (AutoBookingReminderService.this) {
							sentEmailBookings.add(booking);
						}
						DebugLog.logDebugFormatted("AutoBookingReminderService", "email sent to %s", toAddress);
					} catch (Exception e) {
						// just log the exception but proceed the rest
						e.printStackTrace();
						// The finally block still runs after this return, so a failed email is
						// counted and the SMS step still starts; the booking is just not added to
						// sentEmailBookings.
						return;
					} finally {
						final boolean allProcessed;
						synchronized (AutoBookingReminderService.this) {
							emailProcessedCount++;
							// Only the thread whose increment reaches the list size sees true, so
							// the SMS step starts once. With three emails, the third thread to
							// finish brings the count to 3.
							allProcessed = emailProcessedCount == emailBookings.size();
							DebugLog.logDebugFormatted("AutoBookingReminderService", "processed email count %d", emailProcessedCount);
						}

						// once all emails are processed, continue with sms
						if (allProcessed) {
							DebugLog.logDebugFormatted("AutoBookingReminderService", "all email processed");
							// continue on the thread that started sending
							handler.post(new Runnable() {
								@Override
								public void run() {
									DebugLog.logDebugFormatted("AutoBookingReminderService", "sms sending list size : %d", pendingSms.size());
									// SMS follow only if some are pending and the device has
									// telephony; otherwise the run goes straight to the summary.
									if (pendingSms.size() > 0 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
										smsIndex = 0;
										sendSms(0);
									} else {
										sendSummary();
									}
								}
							});

						}
					}
				}
			}).start();
		}
	}

	private void sendSms(int bookingIndex) {
		DebugLog.logDebugFormatted("AutoBookingReminderService", "sending sms for position %d", bookingIndex);
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();

		Intent sentIntent = new Intent(smsSentAction);
		sentIntent.setPackage(getPackageName());
		sentIntent.putExtra("position", bookingIndex);
		// Every part shares this one PendingIntent; request code 0 with FLAG_UPDATE_CURRENT
		// replaces the position extra of an earlier one.
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(AutoBookingReminderService.this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Booking booking = pendingSms.get(bookingIndex);
		String phoneNumber = StringUtil.stripNonPhoneChars(booking.getCustomer().getMobile());
		String message = ReminderSendActivity.buildMessage(booking, MessageType.MessageTypeReminder, this);
		ArrayList<String> messages = smsManager.divideMessage(message);

		// The part count is set before sending so the receiver knows when the last part has
		// reported.
		smsPartCount = messages.size();
		DebugLog.logDebugFormatted("AutoBookingReminderService", "message divided into %d", smsPartCount);
		for (int i = 0; i < messages.size(); i++) {
			// One sent intent per part means one broadcast per part; a message divided into three
			// parts yields three.
			sentIntentList.add(i, sentPendingIntent);
		}

		smsPartsSent = 0;
		smsManager.sendMultipartTextMessage(phoneNumber, null, messages, sentIntentList, null);
		DebugLog.logDebugFormatted("AutoBookingReminderService", "message sent out,,, waiting for onReceive to response");
	}

	private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				int position = intent.getIntExtra("position", -1);
				if (pendingSms == null || position < -1 || position >= pendingSms.size()) {
					DebugLog.logDebugFormatted("AutoBookingReminderService", "ignoring sent intent for position %d", position);
					break;
				}
				// Each successful part advances the count; the booking counts as sent only once
				// every part has reported.
				smsPartsSent++;
				DebugLog.logDebugFormatted("AutoBookingReminderService", "received the sent intent for position(in bookingList) %d parts %d/%d", position, smsPartsSent, smsPartCount);
				if (smsPartsSent == smsPartCount) {
					smsIndex++;
					// -1 is the default when the extra is missing; then no booking is recorded,
					// but the chain still advances.
					if (position != -1) {
						Booking booking = pendingSms.get(position);
						booking.setSmsSentDate(new Date());
						booking.setItems(null);

						// save the sent time, unless the booking carries the placeholder id
						if (booking.getId() != unsetId) {
							BookingStore.save(booking);
						}
						sentBookings.add(booking);
					}

					// if current booking is the last one -> show summary
					if (smsIndex >= pendingSms.size()) {
						sendSummary();
					} else {
						// wait 15 sec before sending the next message
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sendSms(smsIndex);
							}
						}, 15 * 1000);
					}
				}
				break;
			default:
				// Any non-OK result for any part ends the run: the remaining bookings are skipped
				// and the summary covers only what was sent so far.
				sendSummary();
				break;
			}
		}
	};

	private void sendSummary() {
		// send notification
		DebugLog.logDebugFormatted("AutoBookingReminderService", "finalize sms %d email %d", sentBookings.size(), sentEmailBookings.size());
		// With nothing sent no notification is posted, but the service still stops.
		if (sentBookings.size() > 0 || sentEmailBookings.size() > 0) {
			// merge sms and email bookings
			List<Booking> markerList = new ArrayList<Booking>();
			markerList.addAll(sentBookings);
			for (Booking booking : sentEmailBookings) {
				// contains relies on Booking's equals, so a booking reached by both SMS and email
				// is counted once only where equals matches the two entries.
				if (!markerList.contains(booking)) {
					markerList.add(booking);
				}
			}
			DebugLog.logDebugFormatted("AutoBookingReminderService", "marge size : %d", markerList.size());

			// open the reminder screen from the notification
			Intent smsIntent = new Intent(Intent.ACTION_MAIN);
			smsIntent.setClass(getApplicationContext(), ReminderSendActivity.class);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// pass the booking date to the reminder screen
			smsIntent.putExtra("date", markerList.get(0).getDate());

			PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, smsIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setAutoCancel(true);
			builder.setTicker(getString(R.string.auto_reminder_sent));
			builder.setContentTitle(getString(R.string.auto_reminder_sent));
			builder.setContentText(getString(R.string.msg_reminder_sent_to_customers, markerList.size()));
			builder.setSmallIcon(R.drawable.logo_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_icon));
			builder.setContentIntent(pending);
			((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
		}
		stopSelf();
	}

	public static void scheduleDailyReminder(Context context) {
		if (!AppPreferences.isAutoReminderUse()) {
			DebugLog.logDebugFormatted("AutoBookingReminderService", "return as autoReminderUseFlg false");
			return;
		}

		// Any earlier alarm is cancelled first, so only one reminder alarm is pending at a time.
		cancelReminder(context);

		PendingIntent intent = buildAlarmIntent(context);

		// set time (from setting)
		Calendar targetTime = new GregorianCalendar();
		targetTime.setTimeInMillis(System.currentTimeMillis());
		// With a send hour of 9 at 10:30 the target of 9:00 today has passed, so it moves to 9:00
		// tomorrow; at 8:00 it stays today.
		targetTime.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
		targetTime.set(Calendar.MINUTE, 0);
		targetTime.set(Calendar.SECOND, 0);
		targetTime.set(Calendar.MILLISECOND, 0);

		long target = targetTime.getTimeInMillis();
		long now = System.currentTimeMillis();
		DebugLog.logDebugFormatted("AutoBookingReminderService", "target %d now %d", target, now);

		// if we are too late already, execute from the tomorrow
		if (target < now) {
			DebugLog.logDebugFormatted("AutoBookingReminderService", "will execute tomorrow");
			targetTime.add(Calendar.DAY_OF_YEAR, 1);
			target = targetTime.getTimeInMillis();
		}

		DebugLog.logDebugFormatted("AutoBookingReminderService", "next auto reminder time : %s", StringUtil.formatDateTime(new Date(target)));

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API 19 plain set may be deferred by the system, so setExact keeps the alarm at the
		// chosen hour.
		if (Build.VERSION.SDK_INT < 19) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, target, intent);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, target, intent);
		}
	}

	private static PendingIntent buildAlarmIntent(Context context) {
		Intent intent = new Intent(context, AutoBookingReminderService.class);
		// Both scheduling and cancelReminder build the same intent and request code, so the
		// PendingIntent they obtain matches and cancel removes the armed alarm.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	public static void cancelReminder(Context context) {
		PendingIntent sender = buildAlarmIntent(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

}
