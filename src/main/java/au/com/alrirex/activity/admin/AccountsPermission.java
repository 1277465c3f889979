package au.com.alrirex.activity.admin;

import androidx.core.app.ActivityCompat;

/**
 * Chooses the account right away when permission is already held. Otherwise it requests it with
 * code 6. A refusal calls reset on the activity.
 */
final class AccountsPermission {

    private static final String[] PERMISSIONS = {
            "android.permission.GET_ACCOUNTS"
    };

    static void requestPermission(MailSettingActivity activity) {
        if (vb.a_2.b(activity, PERMISSIONS)) {
            activity.chooseAccount();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 6);
        }
    }

    static void onPermissionResult(MailSettingActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 6) {
            if (vb.a_2.e(grantResults)) {
                activity.chooseAccount();
            } else {
                activity.reset();
            }
        }
    }

}
