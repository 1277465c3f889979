/*
 * Each subscriber turns one bus event into a checkout-flow RPC and posts it through the RPC
 * manager, passing along the event's handler. The API a call targets depends on the call: some use
 * the event's directive and fall back to this controller's setting, cancel and confirm use the
 * setting only, signature calls follow the payment controller, and terminal responses are fixed to
 * the Adyen gateway. Calls about the running payment read the transaction id from the order model
 * when the event arrives, so that id must be set before those events are posted.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckoutFlow;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.ConfirmCheckoutRequestEvent;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.events.SendAdyenResponseEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.events.SendRequestReceiptEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.events.SendTxGwAdyenStartRequestEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.squareup.otto.Subscribe;

/**
 * Turns the checkout screens' requests (bus events) into server calls for the current order and
 * hands each answer to the handler that came with the request. It registers itself on the bus.
 */
public class CheckoutFlowController {

    /**
     * Default until setApi is called; apiOf falls back to it, and cancel and confirm use it
     * directly.
     */
    private Directive.Api mApi = Directive.Api.TRIANGLE;

    /**
     * Registration happens per instance, so every live instance receives each subscribed event and
     * posts its own server call.
     */
    public CheckoutFlowController() {
        CoreState.getBus().register(this);
    }

    public void setApi(Directive.Api api) {
        mApi = api;
    }

    public Directive.Api getApi() {
        return mApi;
    }

    /**
     * A directive with no API, or no directive at all, falls back to mApi; for example, a null
     * directive with mApi TRIANGLE yields TRIANGLE.
     */
    private Directive.Api apiOf(Directive directive) {
        return directive != null && directive.getApi() != null ? directive.getApi() : mApi;
    }

    @Subscribe
    public void onSendCheckoutRequest(SendCheckoutRequestEvent event) {
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.checkout(apiOf(event.getDirective()), event.getParams(), event.getDeviceInfo()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendGetTransactionStatus(SendGetTransactionStatusRequest event) {
        // The transaction id comes from the order model, not the event, so the query concerns
        // whatever order is current at delivery.
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.getTransactionStatus(apiOf(event.getDirective()), OrderModel.Instance().getTransactionId()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendCancelPayment(SendCancelPaymentEvent event) {
        // The event's directive is not consulted here; the reason is passed on as given.
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.cancel(mApi, OrderModel.Instance().getTransactionId(), event.getReason()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onConfirmCheckout(ConfirmCheckoutRequestEvent event) {
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.confirm(mApi, event.getTransactionId(), event.getStatus()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendSignature(SendSignatureEvent event) {
        // Uses the payment controller's API rather than this controller's setting, so the two can
        // differ.
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.signature(CoreState.Instance().getPaymentController().getApi(),
                        OrderModel.Instance().getTransactionId(), event.getParams()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendRequestReceipt(SendRequestReceiptEvent event) {
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.requestReceipt(apiOf(event.getDirective()), OrderModel.Instance().getTransactionId(),
                        event.getParams()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendTxGwAdyenStart(SendTxGwAdyenStartRequestEvent event) {
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.startTerminalPayment(apiOf(event.getDirective()), event.getCheckoutResponseData()),
                false, null, event.getHandler());
    }

    @Subscribe
    public void onSendAdyenResponse(SendAdyenResponseEvent event) {
        // The API is TXGW_ADYEN whatever setApi or a directive says.
        rpcManager.Instance().postAction(
                rpcActionCheckoutFlow.terminalResponse(Directive.Api.TXGW_ADYEN, OrderModel.Instance().getTransactionId(),
                        event.getResponse(), event.getSignatureData()),
                false, null, event.getHandler());
    }

    /** A cardholder's signature or cancel on the reader flow goes to the gateway without a handler. */
    @Subscribe
    public void onEmvUserAction(EmvUserActionEvent event) {
        // Read once before the switch; both branches use the single-argument postAction, so no
        // handler receives the answer.
        Directive.Api api = CoreState.Instance().getPaymentController().getApi();
        String transactionId = OrderModel.Instance().getTransactionId();
        switch (event.getUserAction()) {
            case SIGNATURE:
                rpcManager.Instance().postAction(rpcActionCheckoutFlow.signature(api, transactionId, event.getParams()));
                break;
            case CANCEL:
                // Any user action other than signature or cancel posts nothing.
                rpcManager.Instance().postAction(rpcActionCheckoutFlow.cancel(api, transactionId, EmvCancelReason.CANCELLATION_BY_USER));
                break;
            default:
                break;
        }
    }
}
