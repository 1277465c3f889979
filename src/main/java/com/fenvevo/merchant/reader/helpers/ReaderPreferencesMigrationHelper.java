package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Moves older reader preferences to the reader module's preferences.
 */
public class ReaderPreferencesMigrationHelper {

    @Inject
    public ReaderPreferencesMigrationHelper() {
    }
}
