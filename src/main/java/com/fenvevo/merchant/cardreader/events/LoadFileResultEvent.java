package com.fenvevo.merchant.cardreader.events;

/**
 * The reader stored one block of a firmware file.
 */
public class LoadFileResultEvent extends CardReaderEvent {
}
