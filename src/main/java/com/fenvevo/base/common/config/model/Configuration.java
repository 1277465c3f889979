package com.fenvevo.base.common.config.model;

/**
 * What a service client needs of the merchant: the access token, the service host and the
 * merchant code.
 */
public class Configuration {

    private final String mAccessToken;
    private final String mHost;
    private final String mMerchantCode;

    public Configuration(String accessToken, String host, String merchantCode) {
        mAccessToken = accessToken;
        mHost = host;
        mMerchantCode = merchantCode;
    }
}
