/*
 * Gets calendar read and write permission for the schedule screen: requestCalendarPermission
 * either proceeds at once through onCalendarChecked or asks the system. onPermissionResult then
 * ends that request by proceeding or by unchecking the Google Calendar option.
 */
package au.com.alrirex.activity.schedule;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/** Helper for calendar permission */
final class CalendarPermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
    };

    static void requestCalendarPermission(ScheduleActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.onCalendarChecked();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 9);
        }
    }

    static void onPermissionResult(ScheduleActivity activity
            , int requestCode
            , int[] grantResults) {
        // Only results for request code 9, the code that requestCalendarPermission sends, are
        // handled here, and every other code is ignored.
        if (requestCode == 9) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.onCalendarChecked();
            } else {
                activity.uncheckGoogleCalendar();
            }
        }
    }
}
