package com.fenvevo.merchant.events;

/**
 * The Bluetooth classic pairing request to a PIN+ Air was denied.
 */
public class PinPlusBtClassicAirPairingFailedEvent {
}
