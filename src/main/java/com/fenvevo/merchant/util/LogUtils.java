/*
 * Sends a text message to the backend log by posting an rpcActionLog through the rpcManager
 * singleton.
 */
package com.fenvevo.merchant.util;

import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;

public final class LogUtils {

    /** Prefix of the Adyen-related backend log lines. */
    public static final String ADYEN_LOG = "#adyen";

    private LogUtils() {
    }

    public static void sendLogToBackend(String message) {
        rpcManager.Instance().postAction(new rpcActionLog(message));
    }
}
