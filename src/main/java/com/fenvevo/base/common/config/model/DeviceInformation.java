/*
 * The eight device and app values go into a Builder's constructor, and build() copies them into a
 * DeviceInformation whose constructor is private, so the Builder is the only way to make one and
 * its fields never change afterwards.
 */
package com.fenvevo.base.common.config.model;

/**
 * What a service client tells about this device and app.
 */
public class DeviceInformation {

    private final String mLanguage;
    private final String mDeviceId;
    private final String mManufacturer;
    private final String mModel;
    private final String mSystemName;
    private final String mSystemVersion;
    private final String mAppVersion;
    private final String mBundleIdentifier;

    /**
     * Takes each value as given, null included.
     */
    private DeviceInformation(Builder builder) {
        mLanguage = builder.mLanguage;
        mDeviceId = builder.mDeviceId;
        mManufacturer = builder.mManufacturer;
        mModel = builder.mModel;
        mSystemName = builder.mSystemName;
        mSystemVersion = builder.mSystemVersion;
        mAppVersion = builder.mAppVersion;
        mBundleIdentifier = builder.mBundleIdentifier;
    }

    public static class Builder {

        private final String mLanguage;
        private final String mDeviceId;
        private final String mManufacturer;
        private final String mModel;
        private final String mSystemName;
        private final String mSystemVersion;
        private final String mAppVersion;
        private final String mBundleIdentifier;

        /**
         * All eight parameters are Strings, so two swapped arguments still compile; keep the order
         * language, device id, manufacturer, model, system name, system version, app version,
         * bundle identifier.
         */
        public Builder(String language, String deviceId, String manufacturer, String model,
                       String systemName, String systemVersion, String appVersion, String bundleIdentifier) {
            mLanguage = language;
            mDeviceId = deviceId;
            mManufacturer = manufacturer;
            mModel = model;
            mSystemName = systemName;
            mSystemVersion = systemVersion;
            mAppVersion = appVersion;
            mBundleIdentifier = bundleIdentifier;
        }

        /**
         * Every call makes a new DeviceInformation from the same final values.
         */
        public DeviceInformation build() {
            return new DeviceInformation(this);
        }
    }
}
