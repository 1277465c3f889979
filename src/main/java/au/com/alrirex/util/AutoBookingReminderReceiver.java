/*
 * Sends daily booking reminders by email and SMS when an exact alarm fires, then reschedules
 * itself for the next day. onReceive loads the bookings for a day offset from today and sorts them
 * into an email list and an SMS list, using the preferences for the sender account, SMS account
 * and reminder mode. Emails go out on one background thread each, and the last thread to finish
 * posts the next step back through a Handler: SMS in mode 2, or the final notification. The SMS
 * step checks the balance, sends one batch, marks the bookings and posts a summary notification.
 * The instance fields carry state from onReceive into these callbacks, and the shared email
 * counters are guarded by synchronizing on the receiver.
 */
package au.com.alrirex.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.data.BookingMgr;
import app.support.AppConstants;
import app.support.AppInitializer;
import app.support.DebugLog;

import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.activity.marketing.ReminderSendActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.tapnail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoBookingReminderReceiver extends BroadcastReceiver {

    private static final String TAG = "AutoBookingReminderReceiver";

    /**
     * These lists are rebuilt on every onReceive. emailedBookings and smsSentBookings hold only
     * the bookings actually reminded, and the result notification reads them.
     */
    List<Booking> emailedBookings;
    List<Booking> emailBookings;
    List<Booking> smsBookings;
    List<Booking> smsSentBookings;
    List<Booking> allBookings;
    Context context; // for receiving in call back

    /**
     * Counts email threads that have finished, whether they succeeded or failed, so the last one
     * can start the next step.
     */
    int processedEmailCount = 0;

    public static void cancelAlarm(Context context) {
        // just remove old one
        PendingIntent pi = createAlarmIntent(context);
        // The PendingIntent built by createAlarmIntent has the same component, action and request
        // code as the one scheduleAlarm registers, so this cancel matches that alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    private void showFinalNotification() {
        showResultNotification(false);
    }

    private void showResultNotification(boolean insufficientCredit) {
        DebugLog.logDebugFormatted(TAG, "finalize email %d", emailedBookings.size());

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, ReminderSendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Callers reach this only with a non-empty allBookings: mode 1 checks its size first, and
        // otherwise at least one email or SMS list had entries drawn from it.
        intent.putExtra("date", allBookings.get(0).getStartDateTime()); // put any booking date
        PendingIntent pi = PendingIntent.getActivity(context, /*request code*/0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setAutoCancel(true);
        // Mode 1 only prompts the user to send reminders from ReminderSendActivity. Mode 2 reports
        // reminders that were already sent.
        if (AppPreferences.getAutoReminderMode() == 1) {
            builder.setTicker(context.getString(R.string.time_to_send_reminder));
            builder.setContentTitle(context.getString(R.string.time_to_send_reminder));
            builder.setContentText(String.format(context.getString(R.string.x_bookings_on_y), allBookings.size(), StringUtil.formatDate(allBookings.get(0).getStartDateTime())));
            if (emailedBookings != null && emailedBookings.size() > 0) {
                // The expanded text appears only if some emails went out before the prompt.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(context.getString(R.string.auto_reminder_additional_info), emailedBookings.size())));
            }
        } else if (AppPreferences.getAutoReminderMode() == 2) {
            List<Booking> mergedList = new ArrayList<Booking>();
            mergedList.addAll(smsSentBookings);
            for (Booking b : emailedBookings) {
                // Builds the union of SMS and email recipients using contains, so a booking
                // reached both ways counts once in the sent total.
                if (!mergedList.contains(b)) mergedList.add(b);
            }
            DebugLog.logDebugFormatted(TAG, "merged size : %d", mergedList.size());
            builder.setTicker(context.getString(R.string.auto_reminder_sent));
            builder.setContentTitle(context.getString(R.string.auto_reminder_sent));
            String msgText;
            if (insufficientCredit) {
                msgText = context.getString(R.string.msg_failed_to_send_sms_insufficient_credit);
                // The extra sentence is added only when at least one email succeeded despite the
                // SMS failure.
                if (emailedBookings.size() > 0)
                    msgText += " " + context.getString(R.string.msg_only_email_was_sent_to_x_customers);
            } else {
                msgText = context.getString(R.string.msg_reminder_sent_to_customers, mergedList.size());
            }
            builder.setContentText(msgText);
        }
        builder.setSmallIcon(R.drawable.logo_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_icon));
        builder.setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating the channel again each time is
        // harmless, because the system keeps an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), importance);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 1 makes each run replace the previous result notification instead of
        // stacking a new one.
        notificationManager.notify(1, builder.build());
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent i = new Intent(context, AutoBookingReminderReceiver.class);
        i.setAction("net.alrirex.intent.action.ALARM");
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this intent, so the alarm
        // always gets a fresh one.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void sendEmails() {
        // Reset here because one receiver instance may run sendEmails again on a later broadcast.
        processedEmailCount = 0;
        final String ga2 = AppPreferences.getGa2();
        for (final Booking booking : emailBookings) {
            final String email = booking.getCustomer().getEmail();
            // send email
            final Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MailSenderOAuth sender = new MailSenderOAuth(context);
                        sender.sendMail(
                                AppPreferences.getTemplateReminderTitle(),
                                BookingMessages.buildMessage(booking, MessageType.OthersReminder, context),
                                ga2,
                                email,
                                AppPreferences.isReminderCcMyself() ? ga2 : null
                        );

                        // update booking reminder emailed
                        booking.setReminderSentDateTime(new Date());
                        // The service menu list is cleared so the update does not rewrite service
                        // menus.
                        booking.setServiceMenuList(null);
                        BookingMgr.update(booking);
                        // Worker threads run at the same time, so adding to the shared list is
                        // synchronized on the receiver.
                        synchronized (AutoBookingReminderReceiver.this) {
                            emailedBookings.add(booking);
                        }
                        DebugLog.logDebugFormatted(TAG, "email sent to %s", email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        int processedCount;
                        // The counter rises in finally, so a thread that threw still counts. With
                        // 3 emails, the threads see 1, 2 and 3 in some order, and only the one
                        // that sees 3 starts SMS or the notification.
                        synchronized (AutoBookingReminderReceiver.this) {
                            processedCount = ++processedEmailCount;
                        }
                        DebugLog.logDebugFormatted(TAG, "processed email count %d", processedCount);
                        if (processedCount == emailBookings.size()) {
                            DebugLog.logDebug(TAG, "all email processed");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DebugLog.logDebugFormatted(TAG, "sms sending list size : %d", smsBookings.size());
                                    // SMS sending starts only after every email thread has
                                    // finished, which keeps emailedBookings complete for the final
                                    // summary.
                                    if (smsBookings.size() > 0) sendSms();
                                    else showFinalNotification();
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        }
    }

    private void sendSms() {
        final JSONArray messages = new JSONArray();
        for (Booking booking : smsBookings) {
            String phone = StringUtil.stripNonPhoneChars(booking.getCustomer().getPhoneNumber());
            // A number without a leading plus gets the dialling code of the configured SMS country
            // put in front of it.
            if (!phone.startsWith("+")) {
                phone = PhoneUtil.getCountryDialingCode(AppPreferences.getSmsCountryCode()) + phone;
            }
            String message = BookingMessages.buildMessage(booking, MessageType.SmsReminder, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("phone", phone);
                json.put("message", message);
                messages.put(json);
                // A booking is recorded as sent as soon as its JSON is built. The worker below
                // clears the list again if the batch does not go out.
                smsSentBookings.add(booking);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean insufficientCredit = false;
                // The balance must cover at least one unit per message. With a balance of 2 and 3
                // messages, nothing is sent and the notification reports insufficient credit.
                if (SmsApiUtil.getBalance() < messages.length()) {
                    insufficientCredit = true;
                }
                // Short-circuiting means sendMessages is never called when credit is short. If
                // sendMessages returns false, the flag stays false, so the summary counts only
                // emailed bookings.
                if (!insufficientCredit && SmsApiUtil.sendMessages(messages)) {
                    for (Booking booking : smsSentBookings) {
                        booking.setReminderSentDateTime(new Date());
                        booking.setServiceMenuList(null); // don't need to update service menu
                        BookingMgr.update(booking);
                    }
                } else { // nothing was sent
                    smsSentBookings.clear();
                }
                // The flag is copied into a final local so the posted Runnable can use it.
                final boolean creditFlag = insufficientCredit;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResultNotification(creditFlag);
                    }
                });
            }
        });
        thread.start();
    }


    public static void scheduleAlarm(Context context) {
        // Mode 0 turns automatic reminders off, so no alarm is set.
        if (AppPreferences.getAutoReminderMode() == 0) return;
        if (AppFlavor.isTapPosAny()) return;
        // Cancelling first leaves only one pending alarm, even if this is called repeatedly.
        cancelAlarm(context); // clean first
        PendingIntent pi = createAlarmIntent(context);

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Builds today at the configured hour and minute. For a 9:30 setting, a run at 8:00
        // targets 9:30 today, while a run at 10:00 finds the target past and moves it to 9:30
        // tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
        calendar.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long target = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        DebugLog.logDebugFormatted(TAG, "target %d now %d", target, now);
        if (target < now) {
            DebugLog.logDebug(TAG, "will execute tomorrow");
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            target = calendar.getTimeInMillis();
        }
        DebugLog.logDebugFormatted(TAG, "next auto reminder time : %s", StringUtil.formatDateTime(new Date(target)));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // API 23 and up uses setExactAndAllowWhileIdle so the alarm still fires in Doze. API 19 to
        // 22 needs setExact, because plain set became inexact from API 19.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, target, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, target, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, target, pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The callbacks and notification code use this field, because they run after onReceive has
        // returned.
        this.context = context; // for callback use
        DebugLog.logDebug(TAG, "intent received");

        // initialize if fresh start
        if (!AppInitializer.isInitialized()) {
            // The alarm can start the process cold, so app state is initialized before any
            // preferences or database are read.
            AppInitializer.initialize(context);
        }
        if (AppPreferences.getAutoReminderMode() == 0) return;

        Calendar targetCal = Calendar.getInstance();
        // The offset is in days from today. An offset of 1 sends reminders for tomorrow's
        // bookings.
        targetCal.add(Calendar.DATE, AppPreferences.getAutoReminderTargetBookingOffset());

        DebugLog.logDebugFormatted(TAG, "reminder target date : %s", StringUtil.formatDate(targetCal.getTime()));

        emailBookings = new ArrayList<Booking>();
        emailedBookings = new ArrayList<Booking>();
        smsBookings = new ArrayList<Booking>();
        smsSentBookings = new ArrayList<Booking>();
        allBookings = BookingMgr.findByStylistOn(targetCal.getTime(), new WeeklySchedule());
        for (Booking booking : allBookings) {
            DebugLog.logDebugFormatted(TAG, "%s %s %s %s",
                    booking.getCustomer(),
                    StringUtil.formatDateTime(booking.getStartDateTime()),
                    booking.getCustomer().getEmail(),
                    booking.getCustomer().getPhoneNumber());
            // needs a sender address and a customer email address
            String email = booking.getCustomer().getEmail();
            // Email needs a configured sender account and a non-empty customer address. Mode 1
            // collects email targets too, because it reports how many were emailed.
            if (AppPreferences.getGa2() != null && !StringUtil.isEmpty(email)
            ) {
                emailBookings.add(booking);
            }

            if (AppPreferences.getAutoReminderMode() == 2) {
                // SMS is considered only in mode 2, and needs a Firebase account and a phone
                // number that still has characters after stripping.
                if (!StringUtil.isEmpty(AppPreferences.getFirebaseAccount())
                        && !StringUtil.isEmpty(StringUtil.stripNonPhoneChars(booking.getCustomer().getPhoneNumber()))) {
                    smsBookings.add(booking);
                }
            }
        }

        DebugLog.logDebugFormatted(TAG, "emailList:%d smsList:%d", emailBookings.size(), smsBookings.size());

        // The alarm is one-shot, so tomorrow's run is booked here before sending, whatever the
        // sending outcome.
        AutoBookingReminderReceiver.scheduleAlarm(context);

        if (AppPreferences.getAutoReminderMode() == 1) {
            // With nothing to email, mode 1 goes straight to the prompt notification, but only if
            // there are bookings to mention.
            if (emailBookings.size() == 0) {
                if (allBookings.size() > 0) {
                    showFinalNotification();
                }
                return;
            }
            sendEmails();
        } else if (AppPreferences.getAutoReminderMode() == 2) {
            if (emailBookings.size() == 0 && smsBookings.size() == 0) {
                return;
            }
            // Emails go first, and their completion triggers SMS. Only when no one can be emailed
            // does SMS start directly.
            if (emailBookings.size() > 0) {
                sendEmails();
            } else {
                sendSms();
            }
        }
    }

}
