/*
 * Gates SchedulePreferenceActivity's checkCalendarSupport behind calendar access.
 * requestPermission calls it at once when both permissions are already held and otherwise asks the
 * system. The activity must pass the reply on to onPermissionResult.
 */
package au.com.alrirex.activity.admin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Read and write calendar access are requested together with code 10. A refusal goes to one of two
 * callbacks, depending on PermissionUtils.shouldShowRequestPermissionRationale.
 */
final class CalendarPermission {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"
    };

    static void requestPermission(SchedulePreferenceActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.checkCalendarSupport();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 10);
        }
    }

    static void onPermissionResult(SchedulePreferenceActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 10) {
            // verifyPermissions needs every entry granted, so refusing only one of the two
            // permissions still counts as a refusal.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.checkCalendarSupport();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                activity.onPermissionNeverAsk();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

}
