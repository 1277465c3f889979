package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A country's phone rule: its ISO code, dialling prefix and the digits a national number has.
 */
public class Country implements Serializable {

    private String countryCode;
    private String dialCode;
    private int minLength;
    private int maxLength;

    public String getCountryCode() {
        return countryCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
