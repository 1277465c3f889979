/*
 * Gates the goods photo actions on runtime permissions. Each request method runs the fragment's
 * action at once if the permission is already held, and otherwise asks for it. onPermissionResult
 * later runs either the action or the denial toast, depending on the grant results.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

// request code 4 is the camera, 5 the storage permission
final class GoodsPhotoPermissions {
    private static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
    };
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Handles only the two request codes used below and ignores any other code.
     */
    static void onPermissionResult(GoodsMasterEditFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.launchCamera();
                } else {
                    fragment.showCameraPermissionDenied();
                }
                break;

            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onStoragePermissionGranted();
                } else {
                    fragment.showStoragePermissionDenied();
                }
                break;
        }
    }

    /**
     * Without the camera permission, the fragment asks with code 4, and launchCamera then waits
     * for onPermissionResult.
     */
    static void requestCameraPermission(GoodsMasterEditFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), cameraPermissions)) {
            fragment.launchCamera();
        } else {
            fragment.requestPermissions(cameraPermissions, 4);
        }
    }

    /**
     * Opens the picker at once when the permission is held; otherwise the fragment asks with code
     * 5.
     */
    static void requestStoragePermission(GoodsMasterEditFragment fragment) {
        // From Android 13 the storage permission is never granted, and the picker needs none.
        if (Build.VERSION.SDK_INT >= 33 || PermissionUtils.hasSelfPermissions(fragment.requireActivity(), storagePermissions)) {
            fragment.onStoragePermissionGranted();
        } else {
            fragment.requestPermissions(storagePermissions, 5);
        }
    }
}
