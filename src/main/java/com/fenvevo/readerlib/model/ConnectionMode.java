package com.fenvevo.readerlib.model;

/**
 * How a card reader is connected to the phone.
 */
public enum ConnectionMode {
    NOT_SET,
    CABLE,
    BLUETOOTH_SMART,
    BLUETOOTH_CLASSIC
}
