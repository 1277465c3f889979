package com.fenvevo.merchant.serverdriven.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values a screen sends with an API call, under the server's parameter names.
 */
public class Params implements Serializable {

    public enum Key {
        TRANSACTION_CODE("transaction_code"),
        CUSTOMER_EMAIL_ADDRESS("customer_email_address"),
        CUSTOMER_MOBILE_PHONE("customer_mobile_phone"),
        SIGNATURE("signature");

        private final String mServerName;

        Key(String serverName) {
            mServerName = serverName;
        }

        public String getServerName() {
            return mServerName;
        }
    }

    /** Names of the values a directive passes through to the order. */
    public static final class PassThroughKey {
        public static final String INSTALLMENTS = "installments";

        private PassThroughKey() {
        }
    }

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public Params put(Key key, Object value) {
        mValues.put(key.getServerName(), value instanceof JSONObject ? value.toString() : value);
        return this;
    }

    public Object get(Key key) {
        return mValues.get(key.getServerName());
    }

    /** Adds the values to a call's params; a JSON text stored for SIGNATURE goes as an object. */
    public void addTo(JSONObject params) throws JSONException {
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            Object value = e.getValue();
            if (Key.SIGNATURE.getServerName().equals(e.getKey()) && value instanceof String) {
                value = new JSONObject((String) value);
            }
            params.put(e.getKey(), value == null ? JSONObject.NULL : value);
        }
    }
}
