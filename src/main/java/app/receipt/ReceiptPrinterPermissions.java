package app.receipt;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class ReceiptPrinterPermissions {

    /**
     * Both are needed before a scan starts (from Android 13 only the location: storage is never
     * granted there). If either is missing, a request is made.
     */
    private static final String[] requiredPermissions = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION} : new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    static void checkPermissionsAndScan(ReceiptPrinterFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), requiredPermissions)) {
            fragment.startPrinterSearch();
        } else {
            // Request code 8 must match the check in handlePermissionResult, or the result is
            // ignored.
            fragment.requestPermissions(requiredPermissions, 8);
        }
    }

    /**
     * A scan starts only if every requested permission was granted. Otherwise a message is shown
     * and no scan starts.
     */
    static void handlePermissionResult(ReceiptPrinterFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 8) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.startPrinterSearch();
        } else {
            fragment.showPermissionRequired();
        }
    }
}
