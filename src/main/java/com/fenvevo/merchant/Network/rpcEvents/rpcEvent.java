/*
 * Wraps one JSON-RPC response object and reads the error fields once, in the constructor. A null
 * response becomes an empty object, so every accessor works on a non-null object. setIOError
 * overrides the error fields for failed connections. The tag carries a caller's value through
 * rpcManager.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.legacyEvents.kcEvent;

import org.json.JSONObject;

/**
 * A JSON-RPC response: the "result" object, or the "error" (code, message, long_message), or an
 * I/O error when the server could not be reached.
 */
public class rpcEvent extends kcEvent {

    /**
     * Lies outside the codes the server sends in its "error" object, so callers can tell
     * connection failures from server errors.
     */
    public static final int ERROR_CODE_IO = -1;

    protected final JSONObject mResponse;
    private boolean mIOError;
    private int mErrorCode;
    private String mErrorMessage;
    private String mErrorLongMessage;
    private Object mTag;

    public rpcEvent(JSONObject response) {
        // A null response is the sign of an I/O failure; rpcManager then calls setIOError.
        mResponse = response == null ? new JSONObject() : response;
        JSONObject error = mResponse.optJSONObject("error");
        if (error != null) {
            // optInt gives 0 when "code" is missing.
            mErrorCode = error.optInt("code");
            mErrorMessage = error.optString("message", null);
            // The long message falls back to the short one: {"message":"Bad"} gives "Bad" for
            // both.
            mErrorLongMessage = error.optString("long_message", mErrorMessage);
        }
    }

    @Override
    public EventType getType() {
        return EventType.kEventType_network;
    }

    public void setIOError(String message) {
        mIOError = true;
        mErrorCode = ERROR_CODE_IO;
        mErrorMessage = message;
        mErrorLongMessage = message;
    }

    public boolean isError() {
        // Checks for the key only, so "error": null also counts as an error, with code 0 and no
        // message.
        return mIOError || mResponse.has("error");
    }

    public boolean isIOError() {
        return mIOError;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorLongMessage() {
        return mErrorLongMessage;
    }

    public JSONObject getResultObject() {
        return mResponse.optJSONObject("result");
    }

    public String getResultString() {
        Object result = mResponse.opt("result");
        // A nested object comes back as its JSON text, which rpcEventGetDetails parses; the result
        // is null when "result" is absent.
        return result == null ? null : result.toString();
    }

    /** The transaction the response (or the error's data) names, else null. */
    public String getTransactionId() {
        String id = jsonUtil.getString(getResultObject(), "transaction_id");
        if (id == null) {
            // Used when the result names no transaction; error answers can still name one in their
            // data.
            id = jsonUtil.getString(mResponse, "error.data.transaction_id");
        }
        return id;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public String toString() {
        // Example output: rpcEventLogin{error -1: ...} after an I/O failure.
        return getClass().getSimpleName() + (isError() ? "{error " + mErrorCode + ": " + mErrorMessage + "}" : "{ok}");
    }
}
