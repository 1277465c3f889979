/*
 * Handles a Firebase token refresh by reconnecting the device to the online booking service with
 * the new token, but only when an online booking account name is already stored.
 */
package au.com.alrirex.util.gcm;

import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.DeviceId;
import app.support.DebugLog;
import au.com.alrirex.util.OnlineBookingUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OnlineBookingInstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = OnlineBookingInstanceIDListenerService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		DebugLog.logDebugFormatted(TAG, "token refresh");

		String onlineBookingAccount = AppPreferences.getOnlineBookingAccountName();
		if (StringUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())) {
			DebugLog.logDebugFormatted(TAG, "online booking account not exists");
		} else {
			String deviceId = DeviceId.get(this);
			// Reuses the pin-based connect call of the registration service, passing "existing" in
			// place of a pin.
			OnlineBookingUtil.connectDeviceWithPin(token, onlineBookingAccount, deviceId, "existing");
		}
	}

}
