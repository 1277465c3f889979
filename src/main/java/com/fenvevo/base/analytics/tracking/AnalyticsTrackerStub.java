package com.fenvevo.base.analytics.tracking;

import android.os.Bundle;

import analytics.AnalyticsTracker;

import javax.inject.Inject;

/** Stubs the {@link AnalyticsTracker} interface. */
public class AnalyticsTrackerStub implements AnalyticsTracker {

    @Inject
    public AnalyticsTrackerStub() {
    }

    /**
     * Every method is a no-op, so events and user data are dropped.
     */
    @Override
    public void setUserID(String s) {
    }

    @Override
    public void trackEvent(String event, Bundle bundle) {
    }

    public void flush() {

    }

    /**
     * Always reports disabled, and setEnabled() cannot change that.
     */
    public boolean isEnabled() {
        return false;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setCurrentScreen(String screen) {

    }

    @Override
    public void setUserProperty(String key, String value) {

    }

    public void setUserProperties(Bundle userPropertiesBundle) {

    }
}
