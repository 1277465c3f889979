package com.fenvevo.readerlib.model;

import org.json.JSONObject;

/**
 * A reader-library message meant for the backend log; CoreState forwards it as an rpc log action.
 */
public class BackendLogEvent {

    private final String mMessage;

    public BackendLogEvent(String message) {
        mMessage = message;
    }

    /** An event whose message is the details as JSON text. */
    public BackendLogEvent(JSONObject details) {
        this(details.toString());
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "BackendLogEvent{" + mMessage + "}";
    }
}
