/*
 * Clears the shared online-booking notification count when the booking notification's delete
 * broadcast arrives, so the next booking notification shows its own details again.
 */
package au.com.alrirex.util.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.DebugLog;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("net.alrirex.NOTIFICATION_DELETED")) {
            DebugLog.logDebug("NotificationDeleteReceiver", "delete notification received");
            OnlineBookingGcmListenerService.resetNotificationCount();
        }
    }
}
