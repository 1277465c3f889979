/*
 * Each static factory builds one checkout call and fills the inherited params object with put,
 * several of them straight from the OrderModel singleton. Some factories also merge a Params
 * object into those params. The Directive.Api given decides both where the call goes and what its
 * answer becomes. TRIANGLE, which is also what null turns into, uses the API base URL and picks
 * the event type by method name. Any other api posts to the transaction gateway URL and always
 * answers with rpcEventEmvServerResponse. The order fields are read at build time, so the order
 * must be set before checkout, checkoutScreens, getTransactionStatus or cancel is built.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.adyen.AdyenResponse;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetTransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls of a checkout: start it, ask its status, cancel, confirm, send the signature and
 * request the receipt. Triangle calls go to the API, gateway (TXGW) calls to the transaction
 * gateway, whose answers are EMV server responses.
 */
public class rpcActionCheckoutFlow extends rpcAction {

    /**
     * The JSON-RPC method name; createEvent also switches on it to pick the event type.
     */
    private final String mMethod;
    private final Directive.Api mApi;

    private rpcActionCheckoutFlow(String method, Directive.Api api) {
        mMethod = method;
        // Never null afterwards, so isGateway and getUrl need no null check.
        mApi = api == null ? Directive.Api.TRIANGLE : api;
    }

    /** Checkout of the current order: amount, currency, payment type and the caller's ids. */
    public static rpcActionCheckoutFlow checkout(Directive.Api api, Params params, CardReaderDeviceInfo deviceInfo) {
        // The order is read now, so changes made to it after the action is built are not sent.
        OrderModel order = OrderModel.Instance();
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("checkout", api);
        action.put("amount", order.getGross());
        action.put("currency", order.getCurrency());
        action.put("title", order.getTitle());
        // Every payment type other than PAYMENT_TYPE_CASH goes out as "card".
        action.put("payment_type", order.getPaymentType() == OrderModel.PAYMENT_TYPE_CASH ? "cash" : "card");
        action.put("foreign_transaction_id", order.getForeignTransactionId());
        action.put("transaction_id", order.getTransactionId());
        try {
            // Without device info the "reader" key is left out; put(null) would instead send an
            // explicit JSON null.
            if (deviceInfo != null) {
                action.put("reader", deviceInfo.toJson());
            }
            action.putParams(params);
        } catch (JSONException e) {
            // Turns the checked JSONException from toJson or putParams into an unchecked one, so
            // callers of the factory need no try block.
            throw new IllegalArgumentException("Bad checkout params", e);
        }
        return action;
    }

    /** The first screens of a checkout of the current order (the ways to pay). */
    public static rpcActionCheckoutFlow checkoutScreens() {
        OrderModel order = OrderModel.Instance();
        // Always TRIANGLE, so the answer is an rpcEventCheckout through the default branch of
        // createEvent.
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("checkout_screens", Directive.Api.TRIANGLE);
        action.put("amount", order.getGross());
        action.put("currency", order.getCurrency());
        action.put("title", order.getTitle());
        return action;
    }

    public static rpcActionCheckoutFlow getTransactionStatus(Directive.Api api, String transactionId) {
        // Under TRIANGLE this method name gives rpcEventGetTransactionStatus; under a gateway api
        // it gives rpcEventEmvServerResponse.
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("get_transaction_status", api);
        action.put("transaction_id", transactionId);
        action.put("foreign_transaction_id", OrderModel.Instance().getForeignTransactionId());
        return action;
    }

    public static rpcActionCheckoutFlow cancel(Directive.Api api, String transactionId, EmvCancelReason reason) {
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("cancel_checkout", api);
        action.put("transaction_id", transactionId);
        action.put("foreign_transaction_id", OrderModel.Instance().getForeignTransactionId());
        // A null reason is sent as UNKNOWN's name and not as JSON null.
        action.put("reason", reason == null ? EmvCancelReason.UNKNOWN.name() : reason.name());
        return action;
    }

    public static rpcActionCheckoutFlow confirm(Directive.Api api, int transactionId, TransactionStatus status) {
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("confirm_checkout", api);
        // Unlike the other factories, the id here is an int and goes out as a JSON number.
        action.put("transaction_id", transactionId);
        // A null status goes out as JSON null, because put maps null to JSONObject.NULL.
        action.put("status", status == null ? null : status.name());
        return action;
    }

    public static rpcActionCheckoutFlow signature(Directive.Api api, String transactionId, Params params) {
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("signature", api);
        action.put("transaction_id", transactionId);
        try {
            action.putParams(params);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad signature params", e);
        }
        return action;
    }

    /** Starts the terminal payment of a checkout the gateway accepted. */
    public static rpcActionCheckoutFlow startTerminalPayment(Directive.Api api, CheckoutResponseData data) {
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("p11_payment", api);
        // With no data, transaction_id is sent as JSON null.
        action.put("transaction_id", data == null ? null : data.getTransactionId());
        return action;
    }

    /** The terminal's outcome of the payment, with the signature data if the cardholder signed. */
    public static rpcActionCheckoutFlow terminalResponse(Directive.Api api, String transactionId, AdyenResponse response,
                                                         JSONObject signatureData) {
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("adyen_response", api);
        action.put("transaction_id", transactionId);
        // response must not be null, since its getters are called directly; a null signatureData
        // goes out as JSON null.
        action.put("status", response.getStatus());
        action.put("message", response.getMessage());
        action.put("result_code", response.getResultCode());
        action.put("receipt", response.getReceipt());
        action.put("signature", signatureData);
        return action;
    }

    public static rpcActionCheckoutFlow requestReceipt(Directive.Api api, String transactionId, Params params) {
        // Under TRIANGLE this method name gives rpcEventRequestReceipt.
        rpcActionCheckoutFlow action = new rpcActionCheckoutFlow("request_receipt", api);
        action.put("transaction_id", transactionId);
        try {
            action.putParams(params);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad receipt params", e);
        }
        return action;
    }

    /**
     * A null Params adds nothing; otherwise Params writes into the same object that getParams
     * returns and that rpcManager later sends.
     */
    private void putParams(Params params) throws JSONException {
        if (params != null) {
            params.addTo(getParams());
        }
    }

    private boolean isGateway() {
        // Every value other than TRIANGLE counts as the gateway.
        return mApi != Directive.Api.TRIANGLE;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() {
        // Overrides the base-address default of rpcAction only for gateway calls.
        return isGateway() ? CoreState.getApiTransactionGatewayUrl() : CoreState.getApiBaseUrl();
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        // Tested before the switch, so gateway status and receipt answers also become
        // rpcEventEmvServerResponse.
        if (isGateway()) {
            return new rpcEventEmvServerResponse(response);
        }
        switch (mMethod) {
            case "get_transaction_status":
                return new rpcEventGetTransactionStatus(response);
            case "request_receipt":
                return new rpcEventRequestReceipt(response);
            // Covers every other method name built here, such as checkout, checkout_screens,
            // cancel_checkout and confirm_checkout.
            default:
                return new rpcEventCheckout(response);
        }
    }
}
