package com.fenvevo.merchant.reader.helpers;

/**
 * Location helpers of the reader module.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /** Whether the Google location services API is part of this build. */
    public static boolean hasGoogleLocationServicesAPI() {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
