package analytics;

import android.os.Bundle;

/**
 * Analytics of the payment module: events with their details, and the user they belong to.
 */
public interface AnalyticsTracker {

    void setUserID(String userId);

    void trackEvent(String event, Bundle bundle);

    void setUserProperty(String key, String value);
}
