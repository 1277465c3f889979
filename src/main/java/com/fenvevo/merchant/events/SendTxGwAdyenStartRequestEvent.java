/*
 * Immutable message carrying three things set once in the constructor: the directive, the handler
 * for the gateway's answer, and the checkout answer data that the start request refers to.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Asks the gateway to start the terminal payment of a checkout it accepted.
 */
public class SendTxGwAdyenStartRequestEvent {

    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;
    /**
     * Kept as the reference passed in, not a copy, so later changes to that object are seen
     * through the getter.
     */
    private final CheckoutResponseData mCheckoutResponseData;

    public SendTxGwAdyenStartRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
                                          CheckoutResponseData checkoutResponseData) {
        mDirective = directive;
        mHandler = handler;
        mCheckoutResponseData = checkoutResponseData;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}
