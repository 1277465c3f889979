/*
 * Gathers locale, device, OS and app identity values from platform APIs and from the payment
 * module's CoreState. Each getter reads its value again on every call, and nothing is cached.
 */
package com.fenvevo.merchant.reader.device.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvevo.merchant.CoreState;

import java.util.Locale;

/**
 * What the reader module tells servers about this device and app.
 */
public class MobileDeviceInfo {

    /**
     * This is the language code of the default locale alone, with no country part; for example,
     * "en" under en_US.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceId() {
        return CoreState.Instance().getId(true);
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * A fixed string, the same on every device.
     */
    public String getSystemName() {
        return "android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null instead of throwing when the package lookup fails, so callers must handle a
     * null version.
     */
    public String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's package name doubles as the bundle identifier.
     */
    public String getBundleIdentifier(Context context) {
        return context.getPackageName();
    }
}
