// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload of one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String EXTRA_FROM = "from";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString(EXTRA_FROM);
    }

    /** Every string extra except the sender. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!EXTRA_FROM.equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
