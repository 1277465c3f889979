/*
 * Holds a transaction's id, status and raw result JSON, and parses the JSON once in the
 * constructor for the query methods. Null or unparsable JSON leaves mResult null: hasScreens is
 * then false, getErrorMessage is null and getErrorCode is 0.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.TransactionStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The end of a payment attempt: the transaction, its status and the server's result JSON, which may
 * carry the next screens or an error message and code.
 */
public class CompleteTransactionEvent {

    private final String mTransactionId;
    private final TransactionStatus mStatus;
    private final String mResultJson;
    /**
     * Not final, because both the try and the catch assign it, which Java forbids for a final
     * field.
     */
    private JSONObject mResult;

    public CompleteTransactionEvent(String transactionId, TransactionStatus status) {
        this(transactionId, status, null);
    }

    public CompleteTransactionEvent(String transactionId, TransactionStatus status, String resultJson) {
        mTransactionId = transactionId;
        mStatus = status;
        mResultJson = resultJson;
        if (resultJson != null) {
            try {
                mResult = new JSONObject(resultJson);
            } catch (JSONException e) {
                mResult = null;
            }
        }
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public String getResultJson() {
        return mResultJson;
    }

    public boolean hasScreens() {
        return mResult != null && mResult.has("screens");
    }

    public boolean isSuccessful() {
        return mStatus == TransactionStatus.SUCCESSFUL;
    }

    public String getErrorMessage() {
        // Gives null both when there is no result and when the key is absent.
        return mResult == null ? null : mResult.optString("error_message", null);
    }

    public int getErrorCode() {
        // optInt yields 0 for a missing or non-numeric key, so 0 also means no code.
        return mResult == null ? 0 : mResult.optInt("error_code");
    }

    @Override
    public String toString() {
        // Shows only the id and status; the result JSON is left out.
        return "CompleteTransactionEvent{" + mTransactionId + ", " + mStatus + "}";
    }
}
