package au.com.alrirex.util.gcm;

import au.com.alrirex.util.AppSettings;
import au.com.alrirex.util.DateUtil;
import au.com.alrirex.util.DeviceUtil;
import au.com.alrirex.util.Logger;
import au.com.alrirex.util.OnlineBookingApi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OnlineBookingInstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = OnlineBookingInstanceIDListenerService.class.getSimpleName();

	/**
	 * A new token is sent only when an online booking account is already stored. The last argument
	 * is a fixed value, where the registration service passes the pin.
	 */
	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		Logger.debug(TAG, "token refresh");

		String onlineBookingAccount = AppSettings.onlineBookingAccount;
		if (DateUtil.isEmpty(AppSettings.onlineBookingAccount)) {
			Logger.debug(TAG, "online booking account not exists");
		} else {
			String deviceId = DeviceUtil.getDeviceId(this);
			OnlineBookingApi.connectToken(token, onlineBookingAccount, deviceId, "existing");
		}
	}

}
