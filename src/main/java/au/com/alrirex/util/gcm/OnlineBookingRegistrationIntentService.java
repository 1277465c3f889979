/*
 * Background worker that reads the online booking account from the intent and gets the current
 * Firebase token. It then either connects the device with a pin or registers the token, in update
 * mode trying an account change first. The outcome is saved and broadcast locally under
 * "filter-token-registration", and the topics are subscribed afterwards. A missing account name
 * stops the work before any call, and any exception is logged and ends it.
 */
package au.com.alrirex.util.gcm;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.DeviceId;
import app.support.DebugLog;
import au.com.alrirex.util.OnlineBookingUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import net.tapnail.R;

public class OnlineBookingRegistrationIntentService extends IntentService {

	private static final String TAG = OnlineBookingRegistrationIntentService.class.getSimpleName();
	/**
	 * Subscribed after each handled intent that carries an account name.
	 */
	private static final String[] topics = {"global"};

	public OnlineBookingRegistrationIntentService() {
		super("OnlineBookingRegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.logDebugFormatted(TAG, "onHandleIntent");

		try {
			String token = FirebaseInstanceId.getInstance().getToken();
			String onlineBookingAccount = intent.getStringExtra("onlineBookingAccount");
			if (StringUtil.isEmpty(onlineBookingAccount)) {
				DebugLog.logDebugFormatted(TAG, "online booking account not exists");
				return;
			}

			DebugLog.logDebugFormatted(TAG, "Firebase Registration Token received");

			boolean updateMode = intent.getBooleanExtra("update_mode", false);
			// connect_mode takes precedence; update_mode matters only on the register path.
			boolean connectMode = intent.getBooleanExtra("connect_mode", false);
			if (connectMode) {
				connectOnlineBooking(onlineBookingAccount, token, intent.getStringExtra("pin"));
			} else {
				registerOnlineBooking(onlineBookingAccount, token, updateMode);
			}

			subscribeTopics();
		} catch (Exception e) {
			DebugLog.logException(e);

		}
	}

	private void registerOnlineBooking(String onlineBookingAccount, String token, boolean updateMode) {
		boolean tokenRegistrationSuccessFlg = false;
		String deviceId = DeviceId.get(this);

		if (updateMode) {
			tokenRegistrationSuccessFlg = OnlineBookingUtil.changeAccount(token, onlineBookingAccount, deviceId);
		}
		// Registration runs when not in update mode or when the account change failed. For
		// example, in update mode a failed change falls back to a fresh registration, whose result
		// replaces the flag.
		if (!updateMode || (updateMode && !tokenRegistrationSuccessFlg)) {
			tokenRegistrationSuccessFlg = OnlineBookingUtil.registerToken(token, onlineBookingAccount, deviceId);
		}
		if (tokenRegistrationSuccessFlg) { // if token registration to onlinebooking web service success, set name
			OnlineBookingUtil.refreshOnlineMaster(onlineBookingAccount, getString(R.string.non_named));
		}
		// The account name is stored only on success, but the broadcast is sent either way, so
		// listeners also learn of failures.
		saveTokenResult(tokenRegistrationSuccessFlg, onlineBookingAccount);
	}

	// make API call
	private void connectOnlineBooking(String clientId, String token, String linkId) {
		// The intent's pin is sent as the link id, and salon info is downloaded only after a
		// successful connect.
		boolean tokenRegistrationSuccessFlg = OnlineBookingUtil.connectDeviceWithPin(token, clientId, DeviceId.get(this), linkId);
		if (tokenRegistrationSuccessFlg) {
			OnlineBookingUtil.downloadOnlineSalonInfo(clientId);
		}
		saveTokenResult(tokenRegistrationSuccessFlg, clientId);
	}

	private void saveTokenResult(boolean successFlg, String onlineBookingAccount) {
		if (successFlg) {
			AppPreferences.setOnlineBookingAccountName(onlineBookingAccount);
		}
		Intent registrationComplete = new Intent("filter-token-registration");
		registrationComplete.putExtra("tokenRegistrationSuccessFlg", successFlg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void subscribeTopics() {
		for (String topic : topics) {
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		}
	}

}
