/*
 * Keeps one process-wide record, reached through Instance, of the last firmware check: the device
 * it was for, the firmware found if any, and whether the user was told. updateFirmwareInfo records
 * an available update, setNoUpdateAvailable clears it and the notified flag, and reset drops the
 * whole instance so the next Instance call starts empty.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * What is known about a pending firmware update of the reader in use, and whether the user was told.
 */
public class FirmwareUpdateInfoModel {

    private static FirmwareUpdateInfoModel sInstance;

    private CardReaderDeviceInfo mDeviceInfo;
    private FirmwareInfo mFirmwareInfo;
    private boolean mUserWasNotified;

    public static synchronized FirmwareUpdateInfoModel Instance() {
        if (sInstance == null) {
            sInstance = new FirmwareUpdateInfoModel();
        }
        return sInstance;
    }

    /** Forgets everything, after a finished update. */
    public static synchronized void reset() {
        // Code still holding the old instance keeps seeing its state; only later Instance calls
        // get the fresh one.
        sInstance = null;
    }

    public void updateFirmwareInfo(CardReaderDeviceInfo deviceInfo, FirmwareInfo firmwareInfo) {
        mDeviceInfo = deviceInfo;
        mFirmwareInfo = firmwareInfo;
    }

    public void setNoUpdateAvailable(CardReaderDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mFirmwareInfo = null;
        mUserWasNotified = false;
    }

    public boolean isUpdateAvailable() {
        // Depends only on the firmware info, so an update recorded with a null FirmwareInfo counts
        // as none.
        return mFirmwareInfo != null;
    }

    public void setUserWasNotified(boolean userWasNotified) {
        mUserWasNotified = userWasNotified;
    }

    public boolean getUserWasNotified() {
        return mUserWasNotified;
    }
}
