package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

/**
 * Setup of a card reader in the reader module.
 */
public class CardReaderSetupController {

    @Inject
    public CardReaderSetupController() {
    }
}
