package com.fenvevo.merchant.helpers;

import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times a reader operation (such as a firmware update) and reports its outcome to the backend log.
 */
public class ReaderQualityIndicatorEventHandler {

    private long mStartedAtMs;

    public void start() {
        mStartedAtMs = System.currentTimeMillis();
    }

    /** Sends the event name and the time since start to the backend log. */
    public void finishAndSend(String eventName) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("event", eventName);
            extra.put("duration_ms", System.currentTimeMillis() - mStartedAtMs);
        } catch (JSONException e) {
            return;
        }
        rpcManager.Instance().postAction(new rpcActionLog(extra));
    }
}
