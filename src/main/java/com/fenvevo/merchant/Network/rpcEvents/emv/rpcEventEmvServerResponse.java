package com.fenvevo.merchant.Network.rpcEvents.emv;

import com.fenvevo.merchant.Models.Transaction;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

import org.json.JSONObject;

/**
 * An answer of the transaction gateway (card checkout, signature, EMV step).
 */
public class rpcEventEmvServerResponse extends rpcEventCheckout {

    public rpcEventEmvServerResponse(JSONObject response) {
        super(response);
    }

    public String getTxId() {
        return getCheckoutTransactionId();
    }

    /** The transaction with its code and outcome (null while not final). */
    public Transaction getTransaction() {
        TransactionStatus status = getTransactionStatus();
        Boolean result = status == TransactionStatus.SUCCESSFUL ? Boolean.TRUE
                : status == TransactionStatus.FAILED ? Boolean.FALSE : null;
        return new Transaction(getTransactionCode(), result);
    }

    /** What the gateway wants done next (e.g. "start_transaction"); "" when it says nothing. */
    public String getResultAction() {
        return getResultObject() == null ? "" : getResultObject().optString("action", "");
    }
}
