/*
 * An empty marker type: receiving an instance is all it tells.
 */
package com.fenvevo.merchant.print.event;

public class ReceiptPrintingSucceededEvent {
}
