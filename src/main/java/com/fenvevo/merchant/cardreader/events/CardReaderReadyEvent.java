/*
 * Carries the reader that detection settled on, so listeners get the same device the manager now
 * sends commands to.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.Devices.CardReaderDevice;

/**
 * A reader was detected and takes commands.
 */
public class CardReaderReadyEvent extends CardReaderEvent {

    private final CardReaderDevice mDevice;

    public CardReaderReadyEvent(CardReaderDevice device) {
        mDevice = device;
    }

    public CardReaderDevice getDevice() {
        return mDevice;
    }
}
