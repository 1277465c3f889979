package com.fenvevo.merchant.cardreader.events;

import java.util.List;

/**
 * The reader answered with an error, or the link to it failed (no frames then).
 */
public class CardReaderErrorEvent extends CardReaderEvent {

    private final List<byte[]> mReaderResponses;

    public CardReaderErrorEvent(List<byte[]> readerResponses) {
        mReaderResponses = readerResponses;
    }

    public List<byte[]> getReaderResponses() {
        return mReaderResponses;
    }
}
