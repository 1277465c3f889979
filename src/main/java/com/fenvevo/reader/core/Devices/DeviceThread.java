/*
 * Base worker thread that keeps the listener fixed at construction and forwards errors to it,
 * skipping the call when that listener is null.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.model.ErrorInfo;
import com.fenvevo.reader.core.model.ResponseData;

import java.util.List;

public class DeviceThread extends Thread {

    protected final Device.DeviceListener listener;

    public DeviceThread(final Device.DeviceListener listener) {
        super();
        this.listener = listener;
    }

    protected void notifyError(final Device device, final ErrorInfo errorInfo, final List<ResponseData> responseData) {
        if (listener != null) {
            listener.onError(device, responseData, errorInfo);
        }
    }
}
