package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * An on/off switch shown on a screen.
 */
public class SwitchControl extends RefEntity implements Serializable {

    private String label;
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }
}
