package com.fenvevo.merchant.util;

import android.content.Context;

import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.R;

/**
 * Texts about card reader firmware updates.
 */
public final class FirmwareUpdateUtil {

    private FirmwareUpdateUtil() {
    }

    /** The confirmation text for an update: its version and the server's note on it. */
    public static String getFirmwareUpdateMessage(FirmwareInfo firmwareInfo, Context context) {
        String note = firmwareInfo.getMessage() == null ? "" : firmwareInfo.getMessage();
        return context.getString(R.string.pp_setup_firmware_update_message, firmwareInfo.getVersion(), note);
    }
}
