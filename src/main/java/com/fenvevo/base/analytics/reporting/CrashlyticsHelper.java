/*
 * Sends crash data to Firebase Crashlytics. The instance methods implement CrashTracker by
 * forwarding exceptions and the user id. The static setters write custom keys only from the fixed
 * list held in the constants. Each call fetches the FirebaseCrashlytics singleton afresh, so the
 * helper keeps no state of its own.
 */
package com.fenvevo.base.analytics.reporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.inject.Inject;

/**
 * Helper class to log non fatal exceptions in the app and to set a fixed set of Crashlytics
 * custom keys.
 */
public class CrashlyticsHelper implements CrashTracker {

    public static final String CUSTOM_KEY_COUNT = "count";

    public static final String CUSTOM_KEY_RESULT_COUNT = "result_count";

    public static final String CUSTOM_KEY_IS_CANCELLED = "is_cancelled";

    @Inject
    public CrashlyticsHelper() {
        // empty
    }

    /**
     * The key constants act as case labels, so only count and result_count pass. For example,
     * setCustomKeyIntValue("is_cancelled", 1) falls to default and throws, and a null key throws
     * NullPointerException from the string switch.
     */
    public static void setCustomKeyIntValue(String key, int value) {
        switch (key) {
            case CUSTOM_KEY_COUNT:
            case CUSTOM_KEY_RESULT_COUNT:
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
                break;
            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with int value: "
                        + key + ". Do NOT add another key without public discussion, there is a"
                        + " limit of 64 keys and they cannot be deleted");
        }
    }

    /**
     * Accepts only is_cancelled, so a boolean value can never be stored under one of the int keys.
     */
    public static void setCustomKeyBooleanValue(String key, boolean value) {
        switch (key) {
            case CUSTOM_KEY_IS_CANCELLED:
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
                break;
            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with boolean value: "
                        + key + ". Do NOT add another key without public discussion, there is a"
                        + " limit of 64 keys and they cannot be deleted");
        }
    }

    @Override
    public void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }
}
