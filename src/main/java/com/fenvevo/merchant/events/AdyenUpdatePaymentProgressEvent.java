package com.fenvevo.merchant.events;

import com.fenvevo.adyen.PaymentProgressState;

/**
 * A step of the running terminal payment, for the checkout screen to show.
 */
public class AdyenUpdatePaymentProgressEvent {

    private final PaymentProgressState mPaymentProgressState;

    public AdyenUpdatePaymentProgressEvent(PaymentProgressState paymentProgressState) {
        mPaymentProgressState = paymentProgressState;
    }

    public PaymentProgressState getPaymentProgressState() {
        return mPaymentProgressState;
    }
}
