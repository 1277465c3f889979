/*
 * Builds JSON-RPC 2.0 request objects and a separate object describing the device. create takes
 * each id from one static counter under a class-wide lock, so ids are unique across threads within
 * one run and start again at 1 when the process restarts.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import android.os.Build;

import com.fenvevo.merchant.CoreState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Builds the JSON-RPC 2.0 request envelope and the device block sent with it.
 */
public final class jsonEnvelope {

    private static int sNextId = 1;

    private jsonEnvelope() {
    }

    public static synchronized JSONObject create(String method, JSONObject params) throws JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put("jsonrpc", "2.0");
        // Post-increment: the first call sends id 1, the next one 2.
        envelope.put("id", sNextId++);
        envelope.put("method", method);
        // A null params is sent as {} so the member is always present.
        envelope.put("params", params == null ? new JSONObject() : params);
        return envelope;
    }

    public static JSONObject getDeviceInfoObject() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("os", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("locale", Locale.getDefault().toString());
        CoreState coreState = CoreState.Instance();
        // The app id and version are added only once CoreState exists; before that the block holds
        // just the platform fields.
        if (coreState != null) {
            device.put("app_id", coreState.getId(true));
            device.put("app_version", coreState.getVersionText());
        }
        return device;
    }
}
