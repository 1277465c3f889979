/*
 * Drives an Adyen checkout through a chain of bus requests, where each response handler starts the
 * next step. prepareCheckout posts a checkout request, and on success its handler calls
 * sendTxGwAdyenStartRequest with the checkout data. The start handler stores the transaction in
 * OrderModel, then posts AdyenCheckoutPreparedEvent or a failed CompleteTransactionEvent.
 * sendTxGwAdyenResponseRequest sends the Adyen result, and its handler completes the transaction
 * as successful or with an error status. The class also builds the signature screen and posts log
 * entries to the backend.
 */
package com.fenvevo.merchant.helpers;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.adyen.library.callbacks.SignatureRequest;
import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.AdyenResponse;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLog;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.AdyenCheckoutPreparedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendAdyenResponseEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendTxGwAdyenStartRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutStaticScreenEvent;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.CardScheme;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.serverdriven.model.SignatureData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdyenCheckoutHelper {

    public void prepareCheckout() {
        CoreState.getBus().post(new SendCheckoutRequestEvent(Directive.SEND_TXGW_CHECKOUT,
                new TxGwAdyenCheckoutResponseHandler(), null));
    }


    public void sendTxGwAdyenStartRequest(CheckoutResponseData checkoutResponseData) {
        CoreState.getBus().post(new SendTxGwAdyenStartRequestEvent(Directive.SEND_TXGW_P11_PAYMENT,
                new TxGwAdyenStartResponseHandler(), checkoutResponseData));
    }


    public void sendTxGwAdyenResponseRequest(AdyenResponse response, @Nullable JSONObject jsonReference) {
        CoreState.getBus().post(new SendAdyenResponseEvent(response, jsonReference, new TxGwAdyenResponseHandler()));
    }

    public void showSignatureScreen(SignatureRequest signatureRequest, List<Reader> readers, Context context) {
        // Throws IllegalStateException when the backend sent no "miura_adyen" reader, before any
        // screen is posted.
        Reader reader = getAdyenReader(readers);
        // The card scheme is looked up from the card BIN; a null result only leaves the logo
        // unset.
        CardScheme cardScheme = reader.getCardScheme(signatureRequest.getCardBin());

        SignatureData signatureData = new SignatureData();
        // The card number shown is the localized "ends with" text built from the card summary; the
        // cardholder name is set only when present.
        signatureData.setCardNumber(context.getString(R.string.sumup_card_detail_ends_with, signatureRequest.getCardSummary()));
        if (signatureRequest.getCardHolderName() != null) {
            signatureData.setCardholderName(signatureRequest.getCardHolderName());
        }
        signatureData.setType(SignatureData.Type.SIGNATURE_CREDIT);
        if (cardScheme != null) {
            signatureData.setCardSchemeLogo(cardScheme.getIconUrl(context));
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("signature_screen", signatureData);
        // The Bundle carries the signature data and a flag marking the checkout as an Adyen one.
        arguments.putSerializable("is_adyen_checkout", true);

        CoreState.getBus().post(new ShowCheckoutStaticScreenEvent(FlowState.StaticScreen.SIGNATURE_SCREEN, arguments));
    }

    /**
     * Returns the first reader described as "miura_adyen"; an empty list or no match throws.
     */
    private Reader getAdyenReader(List<Reader> readers) {
        for (Reader reader : readers) {
            if (reader.getDescription().equals("miura_adyen")) {
                return reader;
            }
        }
        throw new IllegalStateException("No suitable reader sent by the backend for Adyen!");
    }

    /**
     * Overload that sends the log without a tag.
     */
    public static void sendLogToBackend(String key, String message) {
        AdyenCheckoutHelper.sendLogToBackend(key, message, null);
    }


    /**
     * Wraps the key and message in a one-entry JSON object and posts it as a log action with the
     * given tag. A JSONException is printed and swallowed, so nothing is sent.
     */
    public static void sendLogToBackend(String key, String message, Object tag) {
        try {
            JSONObject extra = new JSONObject();
            extra.put(key, message);
            rpcManager.Instance().postAction(new rpcActionLog(extra), tag);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handler for the log request that rethrows the stored AdyenError's message as an
     * IllegalStateException whichever way the request ends, so the error surfaces only after the
     * log attempt finishes.
     */
    public static class LogEndpointResponseHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventLog> {

        private AdyenError mAdyenError;

        public LogEndpointResponseHandler(AdyenError adyenError) {
            this.mAdyenError = adyenError;
        }

        @Override
        public void onSuccess(rpcEventLog response) {
            try {
                // Throwing and catching the stored error turns it into an IllegalStateException
                // with the same message.
                throw mAdyenError;
            } catch (AdyenError adyenError) {
                throw new IllegalStateException(mAdyenError.getMessage());
            }
        }

        @Override
        public void onError(rpcEvent event) {
            Log.e("TxGwAdyenStartResponseHandler.onError()");
            throw new IllegalStateException(mAdyenError.getMessage());
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
        }
    }


    /**
     * Adyen Response Handler Implementation
     **/

    public class TxGwAdyenResponseHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventEmvServerResponse> {
        @Override
        public void onSuccess(rpcEventEmvServerResponse response) {
            // Transaction info is stored before the completion event is posted; the id is read
            // from OrderModel, where the start handler put it.
            TransactionHelper.storeTransactionInfo(response);

            CoreState.getBus().post(new CompleteTransactionEvent(
                    OrderModel.Instance().getTransactionId(), TransactionStatus.SUCCESSFUL, response.getResultString()));
        }

        @Override
        public void onError(rpcEvent event) {
            Log.e("TxGwAdyenResponseHandler.onError()");
            // An IO error reports a lost server connection and any other error reports an
            // unexpected response, both for the current transaction id.
            if (event.isIOError()) {
                CoreState.getBus().post(new CompleteTransactionEvent(
                        OrderModel.Instance().getTransactionId(), TransactionStatus.SERVER_CONNECTION_LOST));
            } else {
                CoreState.getBus().post(new CompleteTransactionEvent(
                        OrderModel.Instance().getTransactionId(), TransactionStatus.UNEXPECTED_RESPONSE));

            }
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
        }
    }


    /**
     * Adyen P11_Start Response Handler Implementation
     **/

    public class TxGwAdyenStartResponseHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventEmvServerResponse> {
        @Override
        public void onSuccess(rpcEventEmvServerResponse response) {
            // Transaction and id are stored before either event is posted, so
            // TxGwAdyenResponseHandler can later read the id from OrderModel.
            OrderModel.Instance().setTransaction(response.getTransaction());
            OrderModel.Instance().setTransactionId(response.getTxId());

            // Only a result action of "start_transaction" continues the flow; any other value
            // fails the transaction with a null id.
            if (response.getResultAction().equals("start_transaction")) {
                CoreState.getBus().post(new AdyenCheckoutPreparedEvent());
            } else {
                CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.FAILED, response.getResultString()));
            }
        }

        @Override
        public void onError(rpcEvent event) {
            Log.e("TxGwAdyenStartResponseHandler.onError()");
            // Request errors fail the transaction with a null id.
            CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.FAILED));
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
        }
    }


    /**
     * Adyen Checkout Response Handler Implementation
     **/

    public class TxGwAdyenCheckoutResponseHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventCheckout> {
        @Override
        public void onSuccess(rpcEventCheckout response) {
            // As a non-static inner class, this handler can call the outer
            // sendTxGwAdyenStartRequest to chain the next request.
            sendTxGwAdyenStartRequest(response.getCheckoutResponseData());
        }

        @Override
        public void onError(rpcEvent event) {
            Log.e("TxGwAdyenCheckoutResponseHandler.onError()");
            // A failed checkout request ends the flow with a null transaction id.
            CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.FAILED));
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
        }
    }
}
