// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): what a terminal payment is for.
package com.fenvevo.adyen;

public class PaymentRequest {

    private final long mAmountMinorUnits;
    private final String mCurrency;
    private final String mReference;

    public PaymentRequest(long amountMinorUnits, String currency, String reference) {
        mAmountMinorUnits = amountMinorUnits;
        mCurrency = currency;
        mReference = reference;
    }

    public long getAmountMinorUnits() {
        return mAmountMinorUnits;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getReference() {
        return mReference;
    }
}
