/*
 * Holds what a receipts client needs: the merchant configuration, this device's details and the
 * OkHttp client. The only way to get one is through the Builder, which takes all three at once and
 * passes them on unchanged.
 */
package com.fenvevo.receipts.core;

import com.fenvevo.base.common.config.model.Configuration;
import com.fenvevo.base.common.config.model.DeviceInformation;

import okhttp3.OkHttpClient;

/**
 * The receipts service client: the merchant's token, host and code, this device, and the HTTP
 * client it calls with.
 */
public class ReceiptsAPI implements ReceiptsService {

    private final Configuration mConfiguration;
    private final DeviceInformation mDeviceInformation;
    private final OkHttpClient mHttpClient;

    /**
     * Private, so instances come only from Builder.build().
     */
    private ReceiptsAPI(Builder builder) {
        mConfiguration = builder.mConfiguration;
        mDeviceInformation = builder.mDeviceInformation;
        mHttpClient = builder.mHttpClient;
    }

    public static class Builder {

        private final Configuration mConfiguration;
        private final DeviceInformation mDeviceInformation;
        private final OkHttpClient mHttpClient;

        /**
         * None of the three values is checked; a null is stored as given.
         */
        public Builder(Configuration configuration, DeviceInformation deviceInformation, OkHttpClient httpClient) {
            mConfiguration = configuration;
            mDeviceInformation = deviceInformation;
            mHttpClient = httpClient;
        }

        /**
         * Each call makes a new client sharing the builder's three objects.
         */
        public ReceiptsAPI build() {
            return new ReceiptsAPI(this);
        }
    }
}
