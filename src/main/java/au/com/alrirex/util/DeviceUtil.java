package au.com.alrirex.util;

import android.content.Context;
import android.os.UserManager;

import au.com.alrirex.BaseApplication;

/**
 * Whether the app runs in a restricted user profile (a profile that may not manage accounts).
 */
public class DeviceUtil {

	public static boolean isRestricted() {
		UserManager um = (UserManager) BaseApplication.getAppContext().getSystemService(Context.USER_SERVICE);
		return um != null && um.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
	}
}
