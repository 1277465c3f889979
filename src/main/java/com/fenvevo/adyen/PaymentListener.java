// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): the events of a running terminal payment.
package com.fenvevo.adyen;

import com.adyen.library.callbacks.SignatureRequest;

public interface PaymentListener {

    void onPaymentComplete(AdyenResponse adyenResponse);

    void onPaymentProgressStateChanged(PaymentProgressState paymentProgressState);

    void onSignatureRequested(SignatureResponseHandler signatureResponseHandler, SignatureRequest request);

    void onError(AdyenError adyenError);
}
