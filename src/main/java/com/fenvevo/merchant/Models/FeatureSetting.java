package com.fenvevo.merchant.Models;

/**
 * An account feature: whether it is on, and whether the merchant may change it.
 */
public class FeatureSetting {

    private boolean enabled;
    private boolean changeAllowed;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChangeAllowed() {
        return changeAllowed;
    }
}
