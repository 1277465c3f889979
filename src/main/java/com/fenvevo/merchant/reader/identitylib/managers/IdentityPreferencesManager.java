package com.fenvevo.merchant.reader.identitylib.managers;

import javax.inject.Inject;

/**
 * Stored identity settings of the reader module.
 */
public class IdentityPreferencesManager {

    @Inject
    public IdentityPreferencesManager() {
    }
}
