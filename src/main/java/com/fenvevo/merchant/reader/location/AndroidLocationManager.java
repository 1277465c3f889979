/*
 * Wraps the platform location service with one listener that stores the first fix and then removes
 * itself, so each request yields a single fix. requestLocationUpdates registers that listener for
 * network-provider updates on the main looper, and mIsUpdating stops it from registering twice.
 * getLatestLocation falls back to the network provider's last known fix when no fix has arrived
 * yet.
 */
package com.fenvevo.merchant.reader.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import javax.inject.Inject;

/**
 * The platform location service, used when Google Play services are not there. Like the Google
 * one it keeps one fix per request and checks no permission: callers must already hold it.
 */
@SuppressLint("MissingPermission")
public class AndroidLocationManager implements LocationManager {

    /**
     * The minimum time between updates passed to the platform: 2 × 60 × 1000 = 120000 ms.
     */
    private static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000; // 2min

    private final android.location.LocationManager mLocationManager;
    /**
     * True from requestLocationUpdates until endLocationScanning, so the listener is registered
     * and removed at most once.
     */
    private boolean mIsUpdating;
    /**
     * No method here resets this field, so once it holds a fix, hasRecentLocation stays true and
     * startLocationScanning(false) requests nothing.
     */
    private Location mLatestLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLatestLocation = location;
            // Stopping right after the first fix is what gives one fix per request.
            endLocationScanning();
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
    };

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        // Counts as enabled when either the network or the GPS provider is on, though updates here
        // come only from the network provider.
        boolean enabled = mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // failed is always false here, because this check has no failure path.
        listener.onStatus(enabled, false);
    }

    @Override
    public void endLocationScanning() {
        if (mIsUpdating) {
            mLocationManager.removeUpdates(mLocationListener);
            mIsUpdating = false;
        }
    }

    @Override
    public Location getLatestLocation() {
        if (mLatestLocation == null) {
            // The last known fix may be old or null. A null result leaves the field empty, so the
            // next call tries again.
            mLatestLocation = mLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        }
        return mLatestLocation;
    }

    @Override
    public boolean hasRecentLocation() {
        return mLatestLocation != null;
    }

    @Override
    public void requestLocationUpdates() {
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        // Delivery on the main looper means onLocationChanged runs on the UI thread. A minimum
        // distance of 0 sets no movement threshold.
        mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                LOCATION_SCAN_INTERVAL, 0, mLocationListener, Looper.getMainLooper());
    }

    @Override
    public void startLocationScanning(boolean needsUpToDateLocation) {
        // For example, startLocationScanning(false) while a fix is held does nothing, and
        // startLocationScanning(true) always requests updates unless a scan is already running.
        if (needsUpToDateLocation || !hasRecentLocation()) {
            requestLocationUpdates();
        }
    }
}
