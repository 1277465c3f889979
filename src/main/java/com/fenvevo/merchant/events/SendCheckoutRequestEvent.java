package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * Asks for the checkout call of the current order: the directive names the API (cash on the
 * triangle API, card on the gateway); the reader's info goes with a card checkout.
 */
public class SendCheckoutRequestEvent {

    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;
    private final Params mParams;
    private final CardReaderDeviceInfo mDeviceInfo;

    public SendCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params) {
        mDirective = directive;
        mHandler = handler;
        mParams = params;
        mDeviceInfo = null;
    }

    public SendCheckoutRequestEvent(RpcEventProgressHelper.RpcEventHandler handler, Params params, CardReaderDeviceInfo deviceInfo) {
        mDirective = Directive.SEND_TXGW_CHECKOUT;
        mHandler = handler;
        mParams = params;
        mDeviceInfo = deviceInfo;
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

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
