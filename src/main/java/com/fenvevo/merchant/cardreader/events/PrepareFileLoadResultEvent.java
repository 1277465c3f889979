package com.fenvevo.merchant.cardreader.events;

/**
 * The reader is ready to receive the blocks of a firmware file.
 */
public class PrepareFileLoadResultEvent extends CardReaderEvent {
}
