/*
 * Gets the device location from the fused location provider and checks location settings through
 * the settings client. requestLocationUpdates and startLocationScanning subscribe one shared
 * callback; the first non-null result is cached in mLatestLocation and the subscription is
 * removed, so each subscription stores at most one fix. mIsUpdating is shared by the subscribe and
 * unsubscribe paths so a second subscription is never made while one is active. getLatestLocation
 * serves the cache and falls back to the provider's last known location, while
 * areLocationServicesEnabled reports settings status to a listener asynchronously.
 */
package com.fenvevo.merchant.reader.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import analytics.RemoteConfiguration;

import java.util.Objects;

import javax.inject.Inject;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {

    /**
     * Update interval in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000; // 2min

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    /**
     * True from a subscription until its removal; it prevents subscribing twice and removing a
     * callback that is not registered.
     */
    private boolean mIsUpdating;
    /**
     * Set by the callback or by updateLatestLocation; stopping updates does not reset it, so a fix
     * stays cached across scans.
     */
    private Location mLatestLocation;

    @Inject RemoteConfiguration mRemoteConfiguration;
    @Inject LocationServicesHealthTracker mLocationServicesHealthTracker;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient, FusedLocationProviderClient fusedLocationProviderClient) {
        // Fills the @Inject fields through the module's shared state; the constructor itself never
        // reads them.
        ReaderModuleCoreState.Instance().inject(this);

        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = fusedLocationProviderClient;

        // The callback is created once and reused for every subscribe and unsubscribe, since
        // removeLocationUpdates needs the same object that was registered.
        setLocationCallback();
    }

    /**
     * The same request feeds both the settings check and the update subscription, so the settings
     * check covers exactly what will be requested.
     */
    private LocationRequest buildRequest() {
        final LocationRequest locationRequest = new LocationRequest();

        locationRequest.setPriority(104);
        locationRequest.setInterval(LOCATION_SCAN_INTERVAL);

        return locationRequest;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                if (locationResult != null) {
                    // Only the newest fix in the batch is kept.
                    mLatestLocation = locationResult.getLastLocation();

                    Objects.toString(mLatestLocation);

                    // Unsubscribes after the first result, making each subscription a one-shot
                    // fetch; a fresh fix needs another requestLocationUpdates call.
                    stopLocationUpdates();
                }
            }
        };
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener, final Activity activity) {
        // The health tracker counts these checks only while the remote flag is on.
        if (mRemoteConfiguration.boolForIdentifier("location_services_malfunction_reporting_enabled")) {
            mLocationServicesHealthTracker.reportCheckingLocationServices();
        }

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        final LocationSettingsRequest locationSettingsRequest = builder.addLocationRequest(buildRequest()).build();

        // The check completes asynchronously, and the task calls either the success listener or
        // the failure listener below.
        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The second argument is false on success; on failure it is true only when no
                // resolution dialog was started.
                listener.onStatus(locationSettingsResponse.getLocationSettingsStates().isLocationUsable(), false);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.getMessage();

                // A resolvable failure with an activity present tries to start the system dialog
                // that lets the user change settings; the outcome comes back to the activity under
                // request code 10.
                if (activity != null && e instanceof ResolvableApiException) {
                    boolean couldNotShowDialog = false;
                    try {
                        ResolvableApiException apiException = (ResolvableApiException) e;

                        apiException.startResolutionForResult(activity, 10);
                    } catch (IntentSender.SendIntentException sie) {
                        Log.d("Could not show dialog " + sie.getMessage());
                        couldNotShowDialog = true;
                    } finally {
                        // Dialog started: the listener hears unusable with the second flag false.
                        if (!couldNotShowDialog) {
                            listener.onStatus(false, false);
                        }
                    }
                    // Dialog could not start: report unusable with the second flag true, the same
                    // as a null activity or an unresolvable failure.
                    if (couldNotShowDialog) {
                        listener.onStatus(false, true);
                    }
                } else {
                    listener.onStatus(false, true);
                }
            }
        });
    }

    @Override
    public void endLocationScanning() {
        stopLocationUpdates();
    }

    @Override
    public Location getLatestLocation() {
        Objects.toString(mLatestLocation);

        // The cached fix is returned first; only when it is null is the provider asked.
        if (mLatestLocation != null) {
            return mLatestLocation;
        }

        return updateLatestLocation();
    }

    LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    @Override
    public boolean hasRecentLocation() {
        return mLatestLocation != null;
    }

    @Override
    public void requestLocationUpdates() {

        // Prevents registering the same callback again while updates are running.
        if (mIsUpdating) {
            return;
        }

        mIsUpdating = true;

        LocationRequest req = buildRequest();
        // A null looper makes the provider deliver callbacks on the calling thread's looper.
        mFusedLocationProviderClient.requestLocationUpdates(req, mLocationCallback, null);
    }

    @Override
    public void startLocationScanning(boolean needsUpToDateLocation) {
        // When true, a subscription starts even if a fix is cached; when false, a cached fix is
        // enough. Example: with a fix cached, false returns at once and true subscribes unless
        // already subscribed.
        if (needsUpToDateLocation) {
            requestLocationUpdates();
        } else { // just get the last known location if there is any
            if (hasRecentLocation()) {
                return;
            }

            requestLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        // Skipping when not updating keeps every removal paired with an earlier registration.
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    /**
     * The tasks are read right after being created, without waiting, so a value is taken only if a
     * task has already completed successfully; otherwise the existing mLatestLocation, possibly
     * null, is returned.
     */
    private Location updateLatestLocation() {
        Task<LocationAvailability> locationAvailabilityTask = mFusedLocationProviderClient.getLocationAvailability();

        if (locationAvailabilityTask.isSuccessful()) {
            LocationAvailability locationAvailability = locationAvailabilityTask.getResult();
            // The last known location is read only when the provider reports location as
            // available.
            if (locationAvailability.isLocationAvailable()) {
                Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
                if (lastLocationTask.isSuccessful()) {
                    mLatestLocation = (Location) lastLocationTask.getResult();
                }
            }
        }

        return mLatestLocation;
    }
}
