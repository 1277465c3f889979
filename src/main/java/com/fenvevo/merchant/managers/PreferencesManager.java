/*
 * Typed wrapper over one private SharedPreferences file: each setting has its own key and a getter
 * and setter, and string values go through setKV. Reads fall back to a default (null, false or
 * ConnectionMode.NOT_SET) when a key was never written. Writes use apply(), so the in-memory value
 * changes at once and the disk write happens in the background. The GMX and Air reader models keep
 * separate connection modes and addresses under their own keys.
 */
package com.fenvevo.merchant.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.readerlib.model.ConnectionMode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The module's stored settings: the login (email and a password hash, never the password), the
 * Adyen flag and the PIN+ reader connection settings.
 */
public class PreferencesManager {

    /**
     * File name shared by every key here, including the inline keys of setManchesterPreferences;
     * changing it leaves all stored settings behind in the old file.
     */
    private static final String PREFS_NAME = "merchant_preferences";

    /**
     * This key also backs getEmailAddress, so the stored login name is read back as the e-mail
     * address.
     */
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD_HASH = "password_hash";
    private static final String KEY_ADYEN_MERCHANT = "adyen_merchant";
    private static final String KEY_GMX_CONNECTION_MODE = "pinplus_gmx_connection_mode";
    private static final String KEY_AIR_CONNECTION_MODE = "pinplus_air_connection_mode";
    private static final String KEY_GMX_BT_SMART_ADDRESS = "pinplus_gmx_bt_smart_address";
    private static final String KEY_AIR_BT_SMART_ADDRESS = "pinplus_air_bt_smart_address";
    private static final String KEY_USES_MANCHESTER = "pinplus_uses_manchester";
    /**
     * This class only reads these two flags, which are false when never written.
     */
    private static final String KEY_IS_WUBLE = "pinplus_is_wuble";
    private static final String KEY_IS_PIN_CSR = "pinplus_is_pin_csr";

    private final SharedPreferences mPrefs;

    public PreferencesManager() {
        // CoreState must already hold a context when this is constructed; the file is opened once
        // and reused for every call.
        mPrefs = CoreState.Instance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The hash the login sends for a stored password: SHA-256 of the UTF-8 password, lower-case
     * hex.
     */
    public static String hashPassword(String password) {
        try {
            // Encoding with an explicit UTF-8 charset keeps the hash independent of the device's
            // default encoding.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte pads to two lower-case hex digits and maps negative values by
                // adding 256, e.g. 10 gives "0a" and -1 gives "ff"; the 32 digest bytes always
                // give 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public void setKV(String key, String value) {
        // SharedPreferences treats a null string as removing the key, which is how a null value
        // clears a setting.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public void setUserName(String userName) {
        setKV(KEY_USER_NAME, userName);
    }

    public String getEmailAddress() {
        return mPrefs.getString(KEY_USER_NAME, null);
    }

    /** Stores the hash of the password; null removes it. */
    public void setPassword(String password) {
        setKV(KEY_PASSWORD_HASH, password == null ? null : hashPassword(password));
    }

    public String getHashedPassword() {
        return mPrefs.getString(KEY_PASSWORD_HASH, null);
    }

    public boolean isAdyenMerchant() {
        return mPrefs.getBoolean(KEY_ADYEN_MERCHANT, false);
    }

    public void setAdyenMerchant(boolean adyenMerchant) {
        mPrefs.edit().putBoolean(KEY_ADYEN_MERCHANT, adyenMerchant).apply();
    }

    public ConnectionMode getPinPlusGmxConnectionMode() {
        return getConnectionMode(KEY_GMX_CONNECTION_MODE);
    }

    public void setPinPlusGmxConnectionMode(ConnectionMode mode) {
        // Stored by constant name, so renaming a ConnectionMode constant changes what
        // getConnectionMode can read back.
        setKV(KEY_GMX_CONNECTION_MODE, mode.name());
    }

    public ConnectionMode getPinPlusAirConnectionMode() {
        return getConnectionMode(KEY_AIR_CONNECTION_MODE);
    }

    public void setPinPlusAirConnectionMode(ConnectionMode mode) {
        setKV(KEY_AIR_CONNECTION_MODE, mode.name());
    }

    public void setPinPlusGmxBtSmartAddress(String address) {
        setKV(KEY_GMX_BT_SMART_ADDRESS, address);
    }

    public String getPinPlusGmxBtSmartAddress() {
        return mPrefs.getString(KEY_GMX_BT_SMART_ADDRESS, null);
    }

    public void setPinPlusAirBtSmartAddress(String address) {
        setKV(KEY_AIR_BT_SMART_ADDRESS, address);
    }

    public String getPinPlusAirBtSmartAddress() {
        return mPrefs.getString(KEY_AIR_BT_SMART_ADDRESS, null);
    }

    public boolean getPinPlusUsesManchesterLib() {
        return mPrefs.getBoolean(KEY_USES_MANCHESTER, false);
    }

    public void setPinPlusUsesManchesterLib(boolean usesManchesterLib) {
        mPrefs.edit().putBoolean(KEY_USES_MANCHESTER, usesManchesterLib).apply();
    }

    public boolean getPinPlusIsWubleReader() {
        return mPrefs.getBoolean(KEY_IS_WUBLE, false);
    }

    public boolean getPinPlusIsPinCSRReader() {
        return mPrefs.getBoolean(KEY_IS_PIN_CSR, false);
    }

    private ConnectionMode getConnectionMode(String key) {
        String name = mPrefs.getString(key, null);
        // A missing key gives NOT_SET; otherwise the stored name is turned back into its constant
        // with valueOf.
        return name == null ? ConnectionMode.NOT_SET : ConnectionMode.valueOf(name);
    }

    /** Stores a finished speed negotiation's result; the cable reader uses the Manchester link from then on. */
    public void setManchesterPreferences(com.fenvevo.merchant.Models.ManchesterPreferences preferences) {
        // All four values go through one editor and are applied together; setting the Manchester
        // flag here makes getPinPlusUsesManchesterLib return true from then on.
        mPrefs.edit()
                .putInt("pinplus_manchester_rx_divider", preferences.getRxDivider())
                .putInt("pinplus_manchester_tx_divider", preferences.getTxDivider())
                .putBoolean("pinplus_manchester_voice_recognition", preferences.isUseVoiceRecognitionMode())
                .putBoolean(KEY_USES_MANCHESTER, true)
                .apply();
    }
}
