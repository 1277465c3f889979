/*
 * Stand-in for FirebaseUI's phone sign-in screen: no sign-in service is reachable here, so it signs the device in
 * under a local account (uid "local-" and the device's ANDROID_ID, no phone number) and returns at once.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SignInStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("local-" + deviceId, null));
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
