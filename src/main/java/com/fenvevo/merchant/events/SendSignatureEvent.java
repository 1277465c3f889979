/*
 * Immutable message pairing the signature params with the handler that is told when the call
 * starts and that receives its answer; both are fixed at construction and read only through the
 * getters.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Sends the cardholder's signature for the current transaction to the gateway.
 */
public class SendSignatureEvent {

    private final Params mParams;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public SendSignatureEvent(Params params, RpcEventProgressHelper.RpcEventHandler handler) {
        mParams = params;
        mHandler = handler;
    }

    public Params getParams() {
        return mParams;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
