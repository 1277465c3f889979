// Stands in for the device check of Firebase Crashlytics' internal CommonUtils (not on Maven
// Central): whether the device is rooted.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

	/** True on a build signed with test keys or with an su binary in a usual place. */
	public static boolean isRooted(Context context) {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
		for (String path : SU_PATHS) {
			if (new File(path).exists()) return true;
		}
		return false;
	}
}
