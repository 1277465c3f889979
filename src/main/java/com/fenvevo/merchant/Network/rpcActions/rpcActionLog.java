/*
 * Each constructor stores one payload key, either message or extra, and then adds the device
 * block. A null argument goes out as JSON null.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLog;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a line (or a JSON object of details) to the backend log, with the device block.
 */
public class rpcActionLog extends rpcAction {

    public rpcActionLog(String message) {
        put("message", message);
        putDevice();
    }

    public rpcActionLog(JSONObject extra) {
        put("extra", extra);
        putDevice();
    }

    private void putDevice() {
        try {
            // Device info is gathered once, when the action is built, not when it is sent.
            put("device", jsonEnvelope.getDeviceInfoObject());
        } catch (JSONException e) {
            // If gathering device info fails, "device" is sent as JSON null, so the log line still
            // goes out.
            put("device", null);
        }
    }

    @Override
    public String getMethod() {
        return "log";
    }

    @Override
    public boolean requiresAccessToken() {
        return false;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEventLog(response);
    }
}
