package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import analytics.AnalyticsTracker;

/**
 * Monitoring events of the reader module, sent through the analytics tracker.
 */
public final class AppMonitoringTracking {

    private AppMonitoringTracking() {
    }

    public static void trackLocationServicesMalfunction(AnalyticsTracker tracker, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("reason", reason);
        tracker.trackEvent("location_services_malfunction", bundle);
    }
}
