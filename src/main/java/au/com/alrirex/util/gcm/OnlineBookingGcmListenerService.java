/*
 * Handles Firebase Cloud Messaging data messages and turns them into Android notifications. A
 * message with a "message" key becomes a pin notification. Otherwise a message with a stylist_id
 * becomes an OnlineBooking, which is saved through BookingRepository and then announced under one
 * fixed notification id. The static notificationCount rises with each booking notification and is
 * cleared by resetNotificationCount when NotificationDeleteReceiver gets the delete broadcast; it
 * decides whether the text names one booking or gives a count. onNewToken links a refreshed token
 * to the stored online-booking account when one is set.
 */
package au.com.alrirex.util.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import au.com.alrirex.activity.admin.OnlineBookingActivity;
import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.data.StylistMgr;
import app.data.BookingRepository;

import app.support.AppConstants;
import app.support.ServiceRepository;
import app.support.DebugLog;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

// Listen to msg from GCM server.
public class OnlineBookingGcmListenerService extends FirebaseMessagingService {
    /**
     * Shared by every parseDate call; the fixed US locale keeps the pattern's digits independent
     * of the device's language.
     */
    private static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * volatile so the main-thread reset and the messaging thread's increments are seen by each
     * other.
     */
    private static volatile int notificationCount = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();
        String textmessage = data.get("message");
        DebugLog.logDebug("OnlineBkGcmListenerSvc", "Message: " + textmessage);

        // A text message ends handling here, so no booking is saved and the booking counter does
        // not change.
        if (textmessage != null) {
            showPinNotification(textmessage);
            return;
        }
        // Messages with neither message nor stylist_id are ignored.
        if (data.get("stylist_id") == null) return;


        String name = data.get("name");
        String tel = data.get("tel");
        String email = data.get("email");
        String serviceMenuIds = data.get("service_menu_ids");
        String memo = data.get("memo");

        DebugLog.logDebugFormatted("OnlineBkGcmListenerSvc", "date : %s  time : %s : data : %s", data.get("date"), data.get("time"), data.toString());
        if(serviceMenuIds != null) {
            // Strips JSON-style quotes and brackets, so ["3","5"] becomes 3,5 before it is passed
            // to setServiceAndStartTime.
            serviceMenuIds = serviceMenuIds.replace("\"", "").replace("[", "").replace("]", "");
        }
        // Non-numeric stylist_id text throws NumberFormatException out of this method, and the
        // booking is not saved.
        Integer stylistId = new Integer(data.get("stylist_id"));
        // If date or time is missing, the joined string contains "null", the parse fails and date
        // becomes null.
        Date date = parseDate(data.get("date")+ " " + data.get("time"));

        DebugLog.logDebugFormatted("OnlineBkGcmListenerSvc" , "datetime : %s", StringUtil.formatDateTime(date));
        OnlineBooking bk = new OnlineBooking();
        bk.setName(name);
        bk.setStylistId(stylistId);
        bk.setEmail(email);
        bk.setTel(tel);
        bk.setMemo(memo);

        bk.setRequestDateTime(parseDate(data.get("request_datetime")));
        DebugLog.logDebugFormatted("OnlineBkGcmListenerSvc", "request datetime : %s", data.get("request_datetime"));

        bk.setServiceAndStartTime(serviceMenuIds, date);
        // The booking is saved before the notification is shown, so the activity opened from the
        // notification can find it.
        BookingRepository.save(bk);
        showBookingNotification(bk);
    }


    /**
     * Returns null for null input and for text that does not match the yyyy-MM-dd HH:mm pattern.
     * On a mismatch it logs the failure together with the default locale's language, country and
     * variant.
     */
    static Date parseDate(String dateString) {
        if (dateString == null) return null;

        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            DebugLog.logInfo("OnlineBkGcmListenerSvc", "Parse fail " + e.getMessage());
            DebugLog.logException(e);
            DebugLog.logToCrashlytics("OnlineBkGcmListenerSvc", e.getMessage()
                            + " lang:" + Locale.getDefault().getLanguage()
                            + " country:" + Locale.getDefault().getCountry()
                            + " variant:" + Locale.getDefault().getVariant()
            );
            return null;
        }
    }

    private String buildNotificationText(OnlineBooking bk) {
        StringBuffer buf = new StringBuffer();
        // After more than one unacknowledged booking, one summary line with the count replaces
        // that booking's details.
        if (notificationCount > 1) {
            buf.append(getString(R.string.msg_received_x_online_booking, notificationCount));

        } else {
            buf.append(bk.getName());
            buf.append(" ");
            buf.append(StringUtil.formatDateTime(bk.getStartTime()));


            // The stylist is named only when more than one stylist exists; with a single stylist
            // the name would add nothing.
            if (ServiceRepository.getStylists().size() > 1) {
                buf.append(" ");
                if (bk.isNonNamed()) {
                    buf.append(getString(R.string.non_named));

                } else {
                    WeeklySchedule st = StylistMgr.findById(bk.getStylistId());
                    if (st != null) {
                        buf.append(st.getName());
                    }
                }
            }
        }
        return buf.toString();
    }

    private void showBookingNotification(OnlineBooking bk) {
        // Locks the same class monitor that the static synchronized resetNotificationCount uses,
        // so an increment and a reset cannot interleave.
        synchronized (OnlineBookingGcmListenerService.class) {
            notificationCount++;
        }

        // set intent when notification is deleted
        Intent deleteIntent = new Intent("net.alrirex.NOTIFICATION_DELETED");
        // Limiting the broadcast to this package means only this app's receiver, such as
        // NotificationDeleteReceiver, gets the delete action.
        deleteIntent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent intent = new Intent(this, OnlineBookingActivity.class);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent actIntent = PendingIntent.getActivity(this, 0, intent , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.paper_plane)
                        .setColor(getResources().getColor(R.color.cyan_400))
                        .setContentTitle(String.format("%s [%s]", getString(R.string.online_booking), getString(R.string.app_name)))
                        .setContentText(buildNotificationText(bk))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(actIntent)
                        .setDeleteIntent(pendingIntent)
                ;

        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later need a channel before posting. Creating a channel that already
        // exists under the same id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), importance);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 888 replaces any earlier booking notification, so one notification covers
        // every booking counted in notificationCount.
        notificationManager.notify(888, builder.build()); // 888 is notification id.



    }

    private void showPinNotification(String text) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.paper_plane)
                        .setColor(getResources().getColor(R.color.cyan_400))
                        .setContentTitle(getString(R.string.pin))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), importance);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 0 keeps pin notifications apart from the booking notification; they have no delete
        // intent, so dismissing them leaves the counter alone.
        notificationManager.notify(0, builder.build());
    }

    public static synchronized void resetNotificationCount() {
        notificationCount = 0;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        DebugLog.logDebugFormatted("OnlineBkGcmListenerSvc", "token refresh : %s", s);

        // Without a stored online-booking account there is nothing to link the new token to, so it
        // is only logged.
        String account = AppPreferences.getOnlineBookingAccountName();

        if(StringUtil.isEmpty(account)) {
            DebugLog.logDebug("OnlineBkGcmListenerSvc", "online booking account not exists");
            return;
        }
        OnlineBookingUtil.connectDeviceWithPin(s, account, DeviceId.get(this), "existing");
    }

}
