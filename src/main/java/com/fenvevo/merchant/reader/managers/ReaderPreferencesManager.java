package com.fenvevo.merchant.reader.managers;

import javax.inject.Inject;

/**
 * Stored reader settings of the reader module.
 */
public class ReaderPreferencesManager {

    @Inject
    public ReaderPreferencesManager() {
    }
}
