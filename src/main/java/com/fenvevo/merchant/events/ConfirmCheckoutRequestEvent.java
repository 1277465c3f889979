/*
 * Immutable request carrying a numeric transaction id, the status seen and the RPC handler for the
 * call. Its id is an int, unlike the String id in CompleteTransactionEvent.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * Tells the server the app has seen the checkout's outcome.
 */
public class ConfirmCheckoutRequestEvent {

    private final int mTransactionId;
    private final TransactionStatus mStatus;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public ConfirmCheckoutRequestEvent(int transactionId, TransactionStatus status, RpcEventProgressHelper.RpcEventHandler handler) {
        mTransactionId = transactionId;
        mStatus = status;
        mHandler = handler;
    }

    public int getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
