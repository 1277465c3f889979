package com.fenvevo.merchant.Models;

import java.io.Serializable;

/**
 * The transaction of the current order: its code (shown on receipts) and, once known, whether it
 * went through.
 */
public class Transaction implements Serializable {

    private final String mTxCode;
    private final Boolean mTxResult;

    public Transaction(String txCode, Boolean txResult) {
        mTxCode = txCode;
        mTxResult = txResult;
    }

    public String getTxCode() {
        return mTxCode;
    }

    /** Null while the outcome is not known. */
    public Boolean getTxResult() {
        return mTxResult;
    }
}
