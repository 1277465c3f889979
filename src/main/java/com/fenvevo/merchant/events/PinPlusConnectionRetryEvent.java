package com.fenvevo.merchant.events;

/**
 * Connecting to the reader is tried again.
 */
public class PinPlusConnectionRetryEvent {
}
