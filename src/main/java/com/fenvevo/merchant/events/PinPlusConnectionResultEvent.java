package com.fenvevo.merchant.events;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * How connecting to a PIN+ reader ended; on success with what the reader reported about itself.
 */
public class PinPlusConnectionResultEvent extends PinPlusResultEvent {

    private final CardReaderDeviceInfo mDeviceInfo;

    public PinPlusConnectionResultEvent(Result result, CardReaderDeviceInfo deviceInfo) {
        super(result);
        mDeviceInfo = deviceInfo;
    }

    public boolean isSuccess() {
        return getResult() == Result.SUCCESS;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
