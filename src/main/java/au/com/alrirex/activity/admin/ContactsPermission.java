/*
 * Gates DataImportActivity's startContactsImport behind contacts read access: it runs at once when
 * held, otherwise a request with code 1 is sent and onPermissionResult, fed the activity's reply,
 * starts the import on grant or calls showPermissionNeeded on refusal.
 */
package au.com.alrirex.activity.admin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ContactsPermission {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_CONTACTS"
    };

    static void requestPermission(DataImportActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.startContactsImport();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        }
    }

    static void onPermissionResult(DataImportActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.startContactsImport();
            } else {
                activity.showPermissionNeeded();
            }
        }
    }

}
