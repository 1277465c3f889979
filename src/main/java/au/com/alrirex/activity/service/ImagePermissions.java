/*
 * Sends the fragment's camera and gallery actions through a runtime permission check. If the
 * permission is already held, the matching fragment method runs at once. Otherwise the fragment
 * asks for it with request code 11 for the gallery or 12 for the camera, and onPermissionsResult
 * maps that code back to the same action.
 */
package au.com.alrirex.activity.service;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class ImagePermissions {

    private static final int REQUEST_PERMISSION_FOR_GALLERY = 11;

    private static final int REQUEST_PERMISSION_FOR_CAMERA = 12;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    /**
     * Called from the fragment's onRequestPermissionsResult. A refused gallery request does
     * nothing, while a refused camera request shows a toast. Codes not issued by this class fall
     * to default and are ignored.
     */
    static void onPermissionsResult(ServiceRecordImageFragment fragment, int requestCode,
                                    int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_GALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openGalleryAfterPermission();
                }
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openCamera();
                } else {
                    fragment.showCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked. When it is already granted no dialog appears and the
     * gallery opens directly.
     */
    static void requestStoragePermission(ServiceRecordImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            fragment.openGalleryAfterPermission();
        } else {
            fragment.requestPermissions(
                    STORAGE_PERMISSIONS, REQUEST_PERMISSION_FOR_GALLERY);
        }
    }

    static void requestCameraPermission(ServiceRecordImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            fragment.openCamera();
        } else {
            fragment.requestPermissions(
                    CAMERA_PERMISSIONS, REQUEST_PERMISSION_FOR_CAMERA);
        }
    }
}
