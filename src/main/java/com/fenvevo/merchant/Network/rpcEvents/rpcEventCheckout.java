/*
 * Reads the checkout fields out of the "result" object. A missing result gives null fields and
 * hasScreens false, so an error answer can be read safely. The id, the code and the status
 * together form the CheckoutResponseData.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.TransactionStatus;

import org.json.JSONObject;

/**
 * A checkout answer: the transaction's id, code and status, and maybe the next screens.
 */
public class rpcEventCheckout extends rpcEvent {

    public rpcEventCheckout(JSONObject response) {
        super(response);
    }

    public String getCheckoutTransactionId() {
        return getTransactionId();
    }

    /** The transaction id as a number; 0 when there is none. */
    public int getCheckoutTransactionIdAsInt() {
        String id = getCheckoutTransactionId();
        try {
            // "123" gives 123; "abc" or a number above Integer.MAX_VALUE gives 0, the same as a
            // missing id.
            return id == null ? 0 : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTransactionCode() {
        return getResultObject() == null ? null : getResultObject().optString("transaction_code", null);
    }

    public TransactionStatus getTransactionStatus() {
        return TransactionStatus.fromServerName(getResultObject() == null ? null : getResultObject().optString("status", null));
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return new CheckoutResponseData(getCheckoutTransactionId(), getTransactionCode());
    }

    public boolean hasScreens() {
        // Tests only that the key is present, not its content.
        return getResultObject() != null && getResultObject().has("screens");
    }
}
