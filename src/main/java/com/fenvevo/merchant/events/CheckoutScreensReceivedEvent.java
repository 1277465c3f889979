package com.fenvevo.merchant.events;

/**
 * New server screens (the JSON of a result holding "screens") to add to the flow.
 */
public class CheckoutScreensReceivedEvent {

    private final String mResult;

    public CheckoutScreensReceivedEvent(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
