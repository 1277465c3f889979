/*
 * Abstract base that holds one Result for its subclasses. toString names the concrete subclass, so
 * a firmware result prints as PinPlusFirmwareUpdateResultEvent{SUCCESS}.
 */
package com.fenvevo.merchant.events;

/**
 * Base of the PIN+ setup results posted on the bus.
 */
public abstract class PinPlusResultEvent {

    public enum Result {
        SUCCESS,
        FAILURE,
        CANCELLED,
        FW_DOWNLOAD_FAILED,
        NO_AUDIO_DEVICE_CONNECTED,
        LOCATION_DISABLED
    }

    private final Result mResult;

    protected PinPlusResultEvent(Result result) {
        mResult = result;
    }

    public Result getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mResult + "}";
    }
}
