package com.fenvevo.base.analytics.reporting;

/**
 * Crash and error reporting: caught exceptions and the user they happened to.
 */
public interface CrashTracker {

    void logException(Exception e);

    void setUserIdentifier(String userIdentifier);
}
