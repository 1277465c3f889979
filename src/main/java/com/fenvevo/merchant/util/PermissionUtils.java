/*
 * Static helpers for location permission. One checks whether coarse location is granted. One asks
 * for both coarse and fine location, and the result comes back to the activity under the given
 * request code. One opens this app's system settings page.
 */
package com.fenvevo.merchant.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private PermissionUtils() {
    }

    public static boolean hasLocationPermissions(Context context) {
        // Only the coarse grant is read, so this returns true once coarse location is granted,
        // whether or not fine location was also granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermissions(Activity activity, int requestCode) {
        // Both permissions go out in one request, so the user answers a single prompt and the
        // activity gets one result for the code.
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode);
    }

    /** Opens this app's page in the system settings, where a refused permission can be granted. */
    public static void startSettingsActivity(Activity activity) {
        // The "package" URI points the details screen at this app by its package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
