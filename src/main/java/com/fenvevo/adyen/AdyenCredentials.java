package com.fenvevo.adyen;

/**
 * Container class that holds the authentication information for an Adyen account.
 */

public class AdyenCredentials {
    /**
     * Only getters exist here, and nothing in this class assigns these fields, so each stays null
     * until set from outside.
     */
    private String merchantCode;
    private String user;
    private String password;

    /**
     * Merchant Code
     *
     * @return String with the merchant code
     */
    public String getMerchantCode() {
        return merchantCode;
    }

    /**
     * User
     *
     * @return string with the user login
     */
    public String getUser() {
        return user;
    }

    /**
     * Password
     *
     * @return String with the user password
     */
    public String getPassword() {
        return password;
    }
}
