/*
 * Defines the common lifecycle for card reader devices. start stores the listener and delegates to
 * startInternal, while stop drops the listener and delegates to stopInternal. In both, state moves
 * to STARTED or STOPPED only when the subclass reports success, so a failed call leaves the
 * previous state in place. Subclasses supply the transport work and the connection and info
 * queries. DeviceId ties each device to one type and model, and DeviceListener is the callback
 * surface through which results and errors leave a device.
 */
package com.fenvevo.reader.core.Devices;

import android.content.Context;

import com.fenvevo.reader.core.model.ConnectionType;
import com.fenvevo.reader.core.model.ErrorInfo;
import com.fenvevo.reader.core.model.ReaderInfo;
import com.fenvevo.reader.core.model.ResponseData;

import java.util.List;

import logging.DebugLog;
import device.reader.CardReaderManager;
import deviceinfo.DeviceInfoException;

/**
 * Base class for the card readers. The transport work is done on a {@link DeviceThread};
 * a device is only able to start and stop. Further messages should be sent after
 * {@link Device.DeviceListener#onStarted(Device)} is called and before {@link Device.DeviceListener#onStopped(Device)}.
 *
 * @see DeviceThread
 */
public abstract class Device {

    public enum DeviceState {
        STATE_READY,
        STATE_STARTED,
        STATE_STOPPED,
    }

    /**
     * Starts as STATE_READY; in this class only start and stop change it, and subclasses read it,
     * as PinPlusDevice does in isStarted.
     */
    protected DeviceState state = DeviceState.STATE_READY;
    private CardReaderManager transport;
    /**
     * Replaced on each start and nulled by stop, so errors raised through notifyError after stop
     * reach no listener.
     */
    public DeviceListener listener;
    private DeviceId thread;
    /**
     * Nothing in this class assigns it, so getStatus returns 0 unless a subclass overrides
     * getStatus.
     */
    private int status;

    public Device(CardReaderManager transport, DeviceId thread) {
        super();
        this.transport = transport;
        this.thread = thread;
    }

    public int getStatus(){
        return status;
    }

    protected Context getContext() {
        return this.transport.getContext();
    }

    public final DeviceId getThread() {
        return this.thread;
    }

    protected CardReaderManager getTransport() {
        return transport;
    }


    /**
     * The listener is stored before startInternal runs because subclasses hand it to their worker
     * thread during start. For example, if startInternal returns false the state keeps its
     * previous value.
     */
    public boolean start(DeviceListener deviceListener) {
        this.listener = deviceListener;
        boolean ret = startInternal();
        if (ret)
            state = DeviceState.STATE_STARTED;
        return ret;
    }

    protected abstract boolean startInternal();

    public boolean stop() {
        // Cleared before stopInternal, so callbacks made through the device stop at once; a worker
        // thread that captured the listener at start keeps its own reference.
        this.listener = null;
        boolean ret = stopInternal();
        if (ret)
            state = DeviceState.STATE_STOPPED;
        return ret;
    }

    /**
     * Always passes a null response list, and after stop it only logs because the listener is
     * gone.
     */
    protected final void notifyError(ErrorInfo errorInfo) {

        DebugLog.error("onError(): "+ errorInfo);
        if (listener != null) {
            DebugLog.error("onError(): "+ errorInfo);
            listener.onError(this, null, errorInfo);
        }
    }


    /**
     * Stops the device and its threads.
     *
     * @return whether the device was stopped
     */
    protected abstract boolean stopInternal();

    public abstract void shutdown();

    public void logMessage(String msg) {}

    public abstract ReaderInfo getDeviceInfo();

    public abstract boolean isConnected();

    public abstract boolean isStarted();

    /**
     * Each id fixes one DeviceType and one DeviceModel, and toString renders both; for example,
     * ID_SUMUP prints "Device: Type=TYPE_SUMUP, Model=MODEL_SUMUP".
     */
    public enum DeviceId {

        ID_UNKNOWN(DeviceType.TYPE_UNKNOWN, DeviceModel.MODEL_UNKNOWN),
        ID_SUMUP(DeviceType.TYPE_SUMUP, DeviceModel.MODEL_SUMUP);

        DeviceType mDeviceType;
        DeviceModel mDeviceModel;

        DeviceId(DeviceType type, DeviceModel model) {
            this.mDeviceType = type;
            this.mDeviceModel = model;
        }

        public final DeviceType getType() {
            return mDeviceType;
        }

        @Override
        public final String toString() {
            return String.format("Device: Type=%s, Model=%s", mDeviceType.toString(), mDeviceModel.toString());
        }
    }

    public enum DeviceType {
        TYPE_UNKNOWN,
        TYPE_SUMUP
    }

    public enum DeviceModel {
        MODEL_UNKNOWN,
        MODEL_SUMUP
    }


    /**
     * Callbacks are raised on whichever thread reports them; for PinPlusDevice, onStarted, onReady
     * and onStopped come from its ReaderThread rather than the caller of start.
     */
    public interface DeviceListener {

        void onStarted(Device mDevice);

        void onReady(Device mDevice);

        void onStopped(Device mDevice);

        void onError(Device mDevice, List<ResponseData> responseData, ErrorInfo errorInfo);

        void  onDeviceInfoError(DeviceInfoException e, ConnectionType connectionType);

        void onDeviceInfoReceived(Device mDevice);

        void onEnteredProtectedMode(Device mDevice, ResponseData responseData);

        void onLoadFileResult(Device mDevice);

        void onProcessedMessage(Device mDevice, List<ResponseData> responseData);

        void onWaitingForCardResultPinPlus(Device mDevice, ResponseData responseData);

        void onDisplayTextPleaseWait(Device mDevice);

        void onCardStatusResult(Device mDevice, ResponseData responseData);

        void onPrepareFileLoadResult(Device mDevice);

    }


}
