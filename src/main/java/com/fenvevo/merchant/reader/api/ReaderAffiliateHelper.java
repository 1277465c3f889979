package com.fenvevo.merchant.reader.api;

import javax.inject.Inject;

/**
 * Affiliate (SDK caller) side of the reader module, one per reader scope.
 */
public class ReaderAffiliateHelper {

    @Inject
    public ReaderAffiliateHelper() {
    }
}
