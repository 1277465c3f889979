// The project's wrapper over the Adyen terminal SDK (com.adyen.*; here the Miura terminals are the
// stand-ins in stubs/net/tapnail/host/terminal): a payment on a terminal. The steps and the outcome
// come on the main thread; a card that asks for a signature has the app asked for it first, and the
// payment goes on once it is confirmed (or refused); a terminal that is not reachable, or drops off
// during the payment, is an error; a cancelled task reports nothing more.
package com.fenvevo.adyen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.adyen.library.callbacks.SignatureRequest;

import net.tapnail.host.terminal.MiuraTerminalDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class PaymentTask {

    private final PaymentRequest mRequest;
    private final String mTerminalAddress;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelled;

    PaymentTask(PaymentRequest request, String terminalAddress) {
        mRequest = request;
        mTerminalAddress = terminalAddress;
    }

    public PaymentRequest getRequest() {
        return mRequest;
    }

    public void startAsync(final PaymentListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                final MiuraTerminalDevice terminal = MiuraTerminalDevice.find(mTerminalAddress);
                if (terminal == null) {
                    listener.onError(new AdyenError(AdyenError.Status.BTLE_ERROR, "Terminal " + mTerminalAddress + " not reachable"));
                    return;
                }
                listener.onPaymentProgressStateChanged(PaymentProgressState.STARTED);
                listener.onPaymentProgressStateChanged(PaymentProgressState.REQUEST_INSERT_CARD);
                final String[] asked = terminal.getSignatureAsked();
                if (asked == null) {
                    pay(terminal, null, listener);
                    return;
                }
                listener.onSignatureRequested(new SignatureResponseHandler() {
                    @Override
                    public void confirmSignature(Bitmap signature) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
                        payLater(terminal, png.toByteArray(), listener);
                    }

                    @Override
                    public void abortSignature() {
                        payLater(terminal, null, listener);
                    }
                }, new SignatureRequest(asked[0], asked[1], asked[2]));
            }
        });
    }

    /** The payment goes on after the app answered the signature request (on the main thread). */
    private void payLater(final MiuraTerminalDevice terminal, final byte[] signature, final PaymentListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    pay(terminal, signature, listener);
                }
            }
        });
    }

    private void pay(MiuraTerminalDevice terminal, byte[] signature, PaymentListener listener) {
        MiuraTerminalDevice.Payment payment = terminal.pay(mRequest.getAmountMinorUnits(), mRequest.getCurrency(), mRequest.getReference(), signature);
        if (mCancelled) {
            return;
        }
        if (payment == null) {
            listener.onError(new AdyenError(AdyenError.Status.BTLE_ERROR, "Terminal " + mTerminalAddress + " connection lost"));
            return;
        }
        listener.onPaymentProgressStateChanged(PaymentProgressState.PROCESSING);
        listener.onPaymentComplete(new AdyenResponse(payment.status, payment.message, 0, receipt(payment)));
    }

    private static JSONObject receipt(MiuraTerminalDevice.Payment payment) {
        try {
            return new JSONObject().put("amount", payment.amountMinorUnits).put("currency", payment.currency)
                    .put("reference", payment.reference).put("card", payment.cardSummary);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void cancel() {
        mCancelled = true;
    }
}
