// Stands in for the Adyen POS library's signature request (no public artifact): what the terminal
// says about the card whose holder must sign.
package com.adyen.library.callbacks;

public class SignatureRequest {

    private final String mCardBin;
    private final String mCardSummary;
    private final String mCardHolderName;

    public SignatureRequest(String cardBin, String cardSummary, String cardHolderName) {
        mCardBin = cardBin;
        mCardSummary = cardSummary;
        mCardHolderName = cardHolderName;
    }

    public String getCardBin() {
        return mCardBin;
    }

    /** The last digits of the card number. */
    public String getCardSummary() {
        return mCardSummary;
    }

    public String getCardHolderName() {
        return mCardHolderName;
    }

    @Override
    public String toString() {
        return "SignatureRequest{" + mCardSummary + "}";
    }
}
