package app.support;

import au.com.alrirex.util.AppPreferences;

import cloud.CloudSyncManager;

/**
 * Whether this device takes part in the multi-device sync: the setting is on and the cloud
 * account is linked.
 */
public class SyncPolicy {

	public static boolean isEnabled() {
		return AppPreferences.isUseMultiDeviceSync() && CloudSyncManager.isLinked();
	}
}
