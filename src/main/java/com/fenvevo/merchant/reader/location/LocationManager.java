package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;

/**
 * The device location as the reader module reads it: a settings check, scanning and the latest fix.
 */
public interface LocationManager {

    void areLocationServicesEnabled(LocationStatusListener listener, Activity activity);

    void endLocationScanning();

    Location getLatestLocation();

    boolean hasRecentLocation();

    void requestLocationUpdates();

    void startLocationScanning(boolean needsUpToDateLocation);
}
