package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A question to confirm before a button's directive runs.
 */
public class Confirmation implements Serializable {

    private boolean show;
    private String notification;

    public boolean isShow() {
        return show;
    }

    public String getNotification() {
        return notification;
    }
}
