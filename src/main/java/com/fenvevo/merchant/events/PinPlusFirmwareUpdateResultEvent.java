package com.fenvevo.merchant.events;

/**
 * How a PIN+ firmware update ended.
 */
public class PinPlusFirmwareUpdateResultEvent extends PinPlusResultEvent {

    public PinPlusFirmwareUpdateResultEvent(Result result) {
        super(result);
    }
}
