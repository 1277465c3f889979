// Stand-in for Google Play Billing's AcknowledgePurchaseParams (billing 3.x API): the purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * This accepts a missing token, while Play Billing's build() throws
         * IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
