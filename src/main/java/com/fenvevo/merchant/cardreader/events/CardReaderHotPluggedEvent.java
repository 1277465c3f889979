package com.fenvevo.merchant.cardreader.events;

/**
 * A cable reader was plugged in or pulled out.
 */
public class CardReaderHotPluggedEvent extends CardReaderEvent {

    private final boolean mPluggedIn;

    public CardReaderHotPluggedEvent(boolean pluggedIn) {
        mPluggedIn = pluggedIn;
    }

    public boolean getPluggedIn() {
        return mPluggedIn;
    }
}
