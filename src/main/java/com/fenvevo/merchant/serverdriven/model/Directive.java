package com.fenvevo.merchant.serverdriven.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * What a server button (or the app) asks for: open a server screen, open one of the app's own
 * screens, or call an API method.
 */
public class Directive implements Serializable {

    /** The server API a call goes to: the triangle API or the transaction gateway (TXGW). */
    public enum Api {
        TRIANGLE,
        TXGW_EMV,
        TXGW_ECOM_READER,
        TXGW_MANUAL_ENTRY,
        TXGW_ADYEN
    }

    public enum Method {
        CHECKOUT,
        REQUEST_RECEIPT,
        P11_PAYMENT
    }

    public enum Action {
        OPEN_SCREEN,
        OPEN_STATIC_SCREEN,
        API_CALL
    }

    public static final Directive SEND_TXGW_CHECKOUT = createForApiCall(Api.TXGW_EMV, Method.CHECKOUT);
    public static final Directive SEND_TXGW_P11_PAYMENT = createForApiCall(Api.TXGW_ADYEN, Method.P11_PAYMENT);

    private Action action;
    private Api api;
    private Method method;
    private String screenRef;
    private Map<String, Object> params;
    private Map<String, Object> passThroughParams;

    public static Directive createForApiCall(Api api, Method method) {
        Directive directive = new Directive();
        directive.action = Action.API_CALL;
        directive.api = api;
        directive.method = method;
        return directive;
    }

    public Action getAction() {
        return action;
    }

    public Api getApi() {
        return api;
    }

    public Method getMethod() {
        return method;
    }

    public String getScreenRef() {
        return screenRef;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getPassThroughParams() {
        return passThroughParams;
    }

    /** The params as String extras (numbers and flags as their text); null when there are none. */
    public Bundle getParamsAsBundle() {
        if (params == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return bundle;
    }

    @Override
    public String toString() {
        return "Directive{" + action + ", " + api + ", " + method + ", " + screenRef + "}";
    }
}
