// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): a payment on a terminal. With no terminal here, starting it reports the terminal
// as unreachable; a cancelled task reports nothing.
package com.fenvevo.adyen;

import android.os.Handler;
import android.os.Looper;

public class PaymentTask {

    private final PaymentRequest mRequest;
    private final String mTerminalAddress;
    private boolean mCancelled;

    PaymentTask(PaymentRequest request, String terminalAddress) {
        mRequest = request;
        mTerminalAddress = terminalAddress;
    }

    public PaymentRequest getRequest() {
        return mRequest;
    }

    public void startAsync(final PaymentListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                listener.onPaymentProgressStateChanged(PaymentProgressState.STARTED);
                listener.onError(new AdyenError(AdyenError.Status.BTLE_ERROR,
                        "Terminal " + mTerminalAddress + " not reachable"));
            }
        });
    }

    public void cancel() {
        mCancelled = true;
    }
}
