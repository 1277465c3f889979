package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Asks the server for the current transaction's status; a null directive means the triangle API.
 */
public class SendGetTransactionStatusRequest {

    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public SendGetTransactionStatusRequest(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        mDirective = directive;
        mHandler = handler;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
