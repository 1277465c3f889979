package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * Lets a button be skipped automatically after a delay.
 */
public class Skip implements Serializable {

    private boolean enabled;
    private int delay;

    public boolean isEnabled() {
        return enabled;
    }

    public int getDelay() {
        return delay;
    }
}
