/*
 * Immutable carrier of the terminal's response, the signature JSON and the RPC progress handler.
 * Whatever performs the gateway call reads all three through the getters; nothing is checked or
 * changed here.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.adyen.AdyenResponse;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

import org.json.JSONObject;

/**
 * Sends the terminal's payment outcome (and the signature data, if any) to the gateway.
 */
public class SendAdyenResponseEvent {

    private final AdyenResponse mResponse;
    private final JSONObject mSignatureData;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public SendAdyenResponseEvent(AdyenResponse response, JSONObject signatureData, RpcEventProgressHelper.RpcEventHandler handler) {
        mResponse = response;
        mSignatureData = signatureData;
        mHandler = handler;
    }

    public AdyenResponse getResponse() {
        return mResponse;
    }

    public JSONObject getSignatureData() {
        return mSignatureData;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
