package setup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.support.AppConstants;

import net.tapnail.R;

/**
 * Last start-up step: registers the app's notification channel, which the reminder, backup and
 * online-booking notifications post to.
 */
public class AppSetup {

	public static void init(Context context, boolean withNotificationChannel) {
		if (withNotificationChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(AppConstants.NOTIFICATION_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}
