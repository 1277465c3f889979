package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

/**
 * The card reader's part of a payment in the reader module.
 */
public class CardReaderPaymentFlowController {

    @Inject
    public CardReaderPaymentFlowController() {
    }
}
