/*
 * Requests the accounts permission for MailSettingActivity and calls chooseAccount at once when it
 * is already held; otherwise request code 6 ties the system's reply, which the activity must pass
 * to onPermissionResult, to a grant that calls chooseAccount or a refusal that calls reset.
 */
package au.com.alrirex.activity.admin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AccountsPermission {

    private static final String[] PERMISSIONS = {
            "android.permission.GET_ACCOUNTS"
    };

    static void requestPermission(MailSettingActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.chooseAccount();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 6);
        }
    }

    static void onPermissionResult(MailSettingActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 6) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.chooseAccount();
            } else {
                activity.reset();
            }
        }
    }

}
