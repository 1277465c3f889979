/*
 * Checks device connectivity through ConnectivityManager's NetworkInfo API and logs each answer at
 * debug level. On request, it warns the user when no network is active.
 */
package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;

import net.tapnail.R;

public class NetworkUtil {

	private static boolean isNetworkTypeConnected(Context context, int networkType) {
		// get network state connectivity
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(networkType);
		boolean isOk = false;
		// A network that is still connecting counts as connected here, unlike
		// hasActiveNetworkWithAlert, which requires isConnected.
		if (info != null && info.isConnectedOrConnecting()) {
			isOk = true;
		}
		DebugLog.logDebugFormatted("NetworkUtil", "connected? type %d %b", networkType, isOk);
		return isOk;
	}
	
	public static boolean isWifiConnected(Context context) {
		return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
	}

    public static boolean hasActiveNetwork(Context context) {
        // Silent variant: never shows any message to the user.
        return hasActiveNetworkWithAlert(context, false);
    }

	public static boolean hasActiveNetworkWithAlert(Context context, boolean isShowAlert) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only the currently active network is checked, so a link that is still connecting returns
		// false.
		if ((info != null) && info.isConnected()) {
			// network connected
			DebugLog.logDebug("NetworkUtil", "State : " + info.getState().toString() + " Type Name : "
					+ info.getTypeName());
			return true;
		}
		// no network
		DebugLog.logDebug("NetworkUtil", "NO active network detected.");
		if (isShowAlert) {
			// A BaseActivity shows the warning through its own showAlert; any other context, such
			// as an application context, falls back to a short toast.
			if (context instanceof BaseActivity) {
				((BaseActivity) context).showAlert(R.string.msg_no_network_connection_found);
			} else {
				Toast.makeText(context, R.string.msg_no_network_connection_found, Toast.LENGTH_SHORT)
						.show();
			}
		}

		return false;
	}

}
