package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;

/**
 * The reader configuration of the reader module.
 */
public class ReaderConfigurationModel {

    @Inject
    public ReaderConfigurationModel() {
    }
}
