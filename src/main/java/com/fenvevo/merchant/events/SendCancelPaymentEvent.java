/*
 * Immutable pair of a cancel reason and an RPC progress handler. Whatever performs the
 * cancellation call reads both through the getters.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * Asks the server to cancel the current transaction.
 */
public class SendCancelPaymentEvent {

    private final EmvCancelReason mReason;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public SendCancelPaymentEvent(EmvCancelReason reason, RpcEventProgressHelper.RpcEventHandler handler) {
        mReason = reason;
        mHandler = handler;
    }

    public EmvCancelReason getReason() {
        return mReason;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
