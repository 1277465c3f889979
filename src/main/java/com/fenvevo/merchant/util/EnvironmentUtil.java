package com.fenvevo.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.CoreState;

/**
 * The payment server addresses. The server's base address is a setting: the system property
 * "payment.server.url", else the preference of the same name, else the local address below. The
 * API, transaction gateway and dashboard are paths under it.
 */
public final class EnvironmentUtil {

    public static final String SETTING_SERVER_URL = "payment.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089/";

    private static final String PREFS_NAME = "payment_environment";
    private static final String KEY_SELECTED_ENVIRONMENT = "selected_environment";

    private EnvironmentUtil() {
    }

    public static CoreState.Environment getEnvironment(String name) {
        String base = getServerUrl();
        if (!base.endsWith("/")) {
            base += "/";
        }
        return new CoreState.Environment(name, base, base + "txgw/", base + "dashboard/");
    }

    public static void setSelectedEnvironment(String name) {
        getPrefs().edit().putString(KEY_SELECTED_ENVIRONMENT, name).apply();
    }

    public static String getSelectedEnvironment() {
        return getPrefs().getString(KEY_SELECTED_ENVIRONMENT, "production");
    }

    private static String getServerUrl() {
        String url = System.getProperty(SETTING_SERVER_URL);
        if (url == null || url.isEmpty()) {
            url = getPrefs().getString(SETTING_SERVER_URL, null);
        }
        return url == null || url.isEmpty() ? DEFAULT_SERVER_URL : url;
    }

    private static SharedPreferences getPrefs() {
        return CoreState.Instance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
