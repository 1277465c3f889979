package au.com.alrirex.activity.catalog;

import android.Manifest;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class PhotoPermissionHelper {
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    static void handlePermissionResult(CatalogPhotoImageFragment fragment, int requestCode, int[] grantResults) {
        // Request code 0 is shared with requestStoragePermission. Other codes are ignored.
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onPermissionGranted();
            }
            else {
                fragment.onPermissionDenied();
            }
        }
    }

    static void requestStoragePermission(CatalogPhotoImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        // If the permission is already held (from Android 13 it is never granted, and the picker
        // needs none), the picker opens at once without a prompt.
        if (Build.VERSION.SDK_INT >= 33 || PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            fragment.onPermissionGranted();
        }
        else {
            fragment.requestPermissions(storagePermissions, 0);
        }
    }
}
