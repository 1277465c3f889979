package com.fenvevo.receipts.core;

/**
 * The receipts service of the reader module.
 */
public interface ReceiptsService {
}
