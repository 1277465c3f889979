// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): a terminal payment's outcome (status such as "APPROVED" or "ERROR", message, the
// terminal's result code and its receipt data).
package com.fenvevo.adyen;

import org.json.JSONObject;

public class AdyenResponse {

    private final String mStatus;
    private final String mMessage;
    private final int mResultCode;
    private final JSONObject mReceipt;

    public AdyenResponse(String status, String message, int resultCode, JSONObject receipt) {
        mStatus = status;
        mMessage = message;
        mResultCode = resultCode;
        mReceipt = receipt;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public JSONObject getReceipt() {
        return mReceipt;
    }

    @Override
    public String toString() {
        return "AdyenResponse{" + mStatus + ", " + mMessage + "}";
    }
}
