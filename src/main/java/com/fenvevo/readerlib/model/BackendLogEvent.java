package com.fenvevo.readerlib.model;

/**
 * A reader-library message meant for the backend log; CoreState forwards it as an rpc log action.
 */
public class BackendLogEvent {

    private final String mMessage;

    public BackendLogEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "BackendLogEvent{" + mMessage + "}";
    }
}
