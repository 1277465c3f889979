/*
 * Keeps the newest known fix for the device. Starting seeds it from each enabled provider's last
 * known location and then subscribes to updates; ending unsubscribes. mScanning makes both calls
 * idempotent, so repeated starts never register twice and an end without a start does nothing. The
 * last fix stays readable after scanning ends.
 */
package com.fenvevo.merchant.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Follows the device's location while a payment screen is showing (for the transaction's
 * location). Scanning starts only when location permission is granted.
 */
public class LocationManager implements LocationListener {

    /**
     * Updates come at most every 30 seconds and only after at least 50 metres of movement.
     */
    private static final long MIN_TIME_MS = 30000;
    private static final float MIN_DISTANCE_M = 50;

    private final Context mContext;
    private Location mLastLocation;
    private boolean mScanning;

    public LocationManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to the screen that
        // created it.
        mContext = context.getApplicationContext();
    }

    public void startLocationScanning() {
        // Only coarse location permission is checked; without it the call does nothing and
        // mScanning stays false.
        if (mScanning || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        android.location.LocationManager system =
                (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (system == null) {
            return;
        }
        try {
            for (String provider : system.getProviders(true)) {
                Location last = system.getLastKnownLocation(provider);
                // Keeps the most recent of the providers' cached fixes by fix time, e.g. a
                // two-minute-old network fix beats a ten-minute-old GPS fix.
                if (last != null && (mLastLocation == null || last.getTime() > mLastLocation.getTime())) {
                    mLastLocation = last;
                }
                // Callbacks run on the main looper, so onLocationChanged writes mLastLocation on
                // the main thread.
                system.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
            mScanning = true;
        } catch (SecurityException e) {
            // If permission is withdrawn during the loop, the manager counts as not scanning.
            mScanning = false;
        }
    }

    public void endLocationScanning() {
        if (!mScanning) {
            return;
        }
        android.location.LocationManager system =
                (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (system != null) {
            // removeUpdates drops this listener for every provider at once.
            system.removeUpdates(this);
        }
        mScanning = false;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored fix without a time comparison.
        mLastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
