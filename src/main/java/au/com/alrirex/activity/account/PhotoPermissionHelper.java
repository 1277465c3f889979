package au.com.alrirex.activity.account;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

/**
 * Runtime permissions of the expense receipt photo: storage for the gallery (request 1), camera
 * for a new photo (request 2). A held permission goes straight to the action; from Android 13
 * storage is never granted, and the gallery needs none.
 */
final class PhotoPermissionHelper {
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void selectPhoto(ExpenseEditActivity activity) {
        if (Build.VERSION.SDK_INT >= 33 || PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.openGallery();
        } else {
            activity.requestPermissions(storagePermissions, REQUEST_GALLERY);
        }
    }

    static void takePhoto(ExpenseEditActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.launchCamera();
        } else {
            activity.requestPermissions(cameraPermissions, REQUEST_CAMERA);
        }
    }

    static void handlePermissionResult(ExpenseEditActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY) {
            if (PermissionUtils.verifyPermissions(grantResults)) activity.openGallery();
            else activity.showGalleryPermissionDenied();
        } else if (requestCode == REQUEST_CAMERA) {
            if (PermissionUtils.verifyPermissions(grantResults)) activity.launchCamera();
            else activity.showCameraPermissionDenied();
        }
    }
}
