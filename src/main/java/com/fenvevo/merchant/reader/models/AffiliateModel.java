package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;

/**
 * The affiliate (SDK caller) data of the reader module.
 */
public class AffiliateModel {

    @Inject
    public AffiliateModel() {
    }
}
