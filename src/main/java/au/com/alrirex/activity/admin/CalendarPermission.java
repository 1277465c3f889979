package au.com.alrirex.activity.admin;

import androidx.core.app.ActivityCompat;

/**
 * Read and write calendar access are requested together with code 10. A refusal goes to one of two
 * callbacks, depending on vb.a_2.d.
 */
final class CalendarPermission {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"
    };

    static void requestPermission(SchedulePreferenceActivity activity) {
        if (vb.a_2.b(activity, PERMISSIONS)) {
            activity.checkCalendarSupport();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 10);
        }
    }

    static void onPermissionResult(SchedulePreferenceActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 10) {
            if (vb.a_2.e(grantResults)) {
                activity.checkCalendarSupport();
            } else if (!vb.a_2.d(activity, PERMISSIONS)) {
                activity.onPermissionNeverAsk();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

}
