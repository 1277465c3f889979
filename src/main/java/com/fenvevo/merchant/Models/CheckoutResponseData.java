package com.fenvevo.merchant.Models;

/**
 * What the gateway answered to a checkout: the transaction it opened and its code.
 */
public class CheckoutResponseData {

    private final String mTransactionId;
    private final String mTransactionCode;

    public CheckoutResponseData(String transactionId, String transactionCode) {
        mTransactionId = transactionId;
        mTransactionCode = transactionCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }
}
