// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not on Maven
// Central): no crash server here, so the reports go to the device log when collection is on.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private volatile boolean collectionEnabled = true;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void recordException(Throwable throwable) {
		if (collectionEnabled) Log.w(TAG, "non-fatal", throwable);
	}

	public void log(String message) {
		if (collectionEnabled) Log.i(TAG, message);
	}

	public void setCustomKey(String key, int value) {
		log(key + "=" + value);
	}

	public void setCustomKey(String key, boolean value) {
		log(key + "=" + value);
	}

	public void setUserId(String identifier) {
		log("user=" + identifier);
	}
}
