/*
 * Immutable record of a reader's type, serial number and firmware version. It also gives the
 * version as a single number and the whole record as JSON.
 */
package com.fenvevo.readerlib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a connected card reader reported about itself; sent with a card checkout.
 */
public class CardReaderDeviceInfo {

    private final ReaderType mReaderType;
    private final String mSerialNumber;
    private final String mFirmwareVersion;

    public CardReaderDeviceInfo(ReaderType readerType, String serialNumber, String firmwareVersion) {
        mReaderType = readerType;
        mSerialNumber = serialNumber;
        mFirmwareVersion = firmwareVersion;
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** The firmware version as a number ("1.0.12" gives 1012, digits only), or -1 if it is unknown. */
    public int getFirmwareVersionInt() {
        // Separators are dropped rather than kept, so segments run together: "1.10.2" gives 1102,
        // the same as "1.1.02".
        String digits = mFirmwareVersion == null ? "" : mFirmwareVersion.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? -1 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // A digit string too long for an int makes parseInt throw; that case also yields -1,
            // like a missing version.
            return -1;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.NULL writes an explicit null for a missing type. A null serial number or
        // firmware version passed to put instead removes the key, so those keys are absent rather
        // than null.
        json.put("reader_type", mReaderType == null ? JSONObject.NULL : mReaderType.name());
        json.put("serial_number", mSerialNumber);
        json.put("firmware_version", mFirmwareVersion);
        return json;
    }
}
