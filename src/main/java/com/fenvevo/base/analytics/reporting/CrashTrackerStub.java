package com.fenvevo.base.analytics.reporting;

import com.fenvevo.android.logging.Log;

/**
 * The crash tracker of builds without crash reporting: exceptions go to the log only.
 */
public class CrashTrackerStub implements CrashTracker {

    @Override
    public void logException(Exception e) {
        Log.e("Reported exception", e);
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
    }
}
