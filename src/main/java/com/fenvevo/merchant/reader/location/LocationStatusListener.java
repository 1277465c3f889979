package com.fenvevo.merchant.reader.location;

/**
 * Told the outcome of a location settings check.
 */
public interface LocationStatusListener {

    /**
     * @param enabled whether location can be used
     * @param failed whether the check failed without a way for the user to resolve it
     */
    void onStatus(boolean enabled, boolean failed);
}
