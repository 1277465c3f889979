/*
 * Immutable message bundling what a receipt request needs: the directive that triggered it, the
 * params to send and the handler for the call's answer. All three are fixed in the constructor and
 * only read back through the getters.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Asks the server to send a receipt by e-mail and/or SMS.
 */
public class SendRequestReceiptEvent {

    private final Directive mDirective;
    /**
     * Told through onRequestStarted when the call is posted, and through onRpcEvent with its
     * answer.
     */
    private final RpcEventProgressHelper.RpcEventHandler mHandler;
    private final Params mParams;

    public SendRequestReceiptEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params) {
        mDirective = directive;
        mHandler = handler;
        mParams = params;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }

    public Params getParams() {
        return mParams;
    }
}
