/*
 * Holds the frames of a reader answer that was not device info or a file-load result, in the order
 * received.
 */
package com.fenvevo.merchant.cardreader.events;

import java.util.List;

/**
 * Frames the reader answered with.
 */
public class CardReaderResponseEvent extends CardReaderEvent {

    private final List<byte[]> mReaderResponses;

    public CardReaderResponseEvent(List<byte[]> readerResponses) {
        mReaderResponses = readerResponses;
    }

    public List<byte[]> getReaderResponses() {
        return mReaderResponses;
    }
}
