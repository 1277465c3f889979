/*
 * Carries info built from a device-info answer: reader type, then serial and version split from
 * its "serial;version" text, version null without a semicolon.
 */
package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * The reader answered a device-info request.
 */
public class PinPlusDeviceInfoEvent extends CardReaderEvent {

    private final CardReaderDeviceInfo mDeviceInfo;

    public PinPlusDeviceInfoEvent(CardReaderDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
