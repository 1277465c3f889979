package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

/**
 * EMV card reader control in the reader module.
 */
public class EmvCardReaderController {

    @Inject
    public EmvCardReaderController() {
    }
}
