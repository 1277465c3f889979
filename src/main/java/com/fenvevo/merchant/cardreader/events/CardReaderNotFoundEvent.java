package com.fenvevo.merchant.cardreader.events;

/**
 * Detection found no reader of the asked type on the asked connection.
 */
public class CardReaderNotFoundEvent extends CardReaderEvent {
}
