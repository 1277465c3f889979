package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON-RPC call: its method, its params and the event class its answer becomes. Calls go to
 * the API base address unless an action names another.
 */
public abstract class rpcAction {

    private final JSONObject mParams = new JSONObject();

    public abstract String getMethod();

    /** Builds the event for the response; a null response gives an empty event (for I/O errors). */
    public abstract rpcEvent createEvent(JSONObject response);

    public JSONObject getParams() {
        return mParams;
    }

    public String getUrl() {
        return CoreState.getApiBaseUrl();
    }

    /** Whether the session's access token is sent with the call. */
    public boolean requiresAccessToken() {
        return true;
    }

    protected void put(String key, Object value) {
        try {
            mParams.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad param " + key, e);
        }
    }
}
