/*
 * Drives a PIN+ card reader by turning each request into a Command with its own response callback
 * and queueing it on a ReaderThread, which sends one command at a time through the PinPlusAdapter.
 * createAdapter must run, and the adapter must be connected, before start succeeds. stop finishes
 * the thread and closes and drops the adapter, so a restart needs a new adapter. Success callbacks
 * call readerThread.signal() to release the next command and then report to the listener. Most
 * error callbacks go through handleTransportError.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.model.CommandType;
import com.fenvevo.reader.core.model.ConnectionType;
import com.fenvevo.reader.core.model.ReaderConfig;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.model.ReaderInfo;
import com.fenvevo.reader.core.model.ResponseData;
import com.fenvevo.reader.core.model.TimedRequest;
import com.fenvevo.reader.core.pinplus.PinPlusAdapter;
import com.fenvevo.reader.core.pinplus.PinPlusProtocol;
import com.fenvevo.reader.core.pinplus.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import logging.DebugLog;
import hex.HexUtils;
import response.ResponseStatus;
import device.reader.CardReaderManager;
import device.reader.ReaderUtils;
import command.Command;
import command.LoadFileCommand;
import command.PrepareFileLoadCommand;
import command.ProcessMessageCommand;
import deviceinfo.ConfigItem;
import deviceinfo.DeviceInfoData;
import deviceinfo.DeviceInfoException;

/**
 * Device for PIN+ readers; commands are queued to a {@link ReaderThread} which sends them through a {@link PinPlusAdapter}.
 */
public class PinPlusDevice extends Device implements PinPlusProtocol.PinPlusCallbacks {

    /**
     * Supplies the connection type and model, used when deciding whether to start the adapter
     * again and when building ReaderInfo.
     */
    protected ReaderConfig config;

    private DeviceInfoData deviceInfoData;
    private PinPlusAdapter adapter;

    /**
     * Non-null only between a successful startInternal and stopInternal; every response callback
     * dereferences it to signal the thread.
     */
    private ReaderThread readerThread = null;
    /**
     * Changed only through setProtectedMode; the enter and leave protected mode commands do not
     * update it.
     */
    private boolean protectedMode;

    public PinPlusDevice(CardReaderManager transport, DeviceId id, ReaderConfig config) {
        super(transport, id);
        this.config = config;
    }

    /**
     * Must run before start, setAppConfig, startAdapter or registerListener; this device is passed
     * as the adapter's callbacks, so the adapter reports back through onAdapterReady and
     * onAdapterError.
     */
    public void createAdapter() {
        adapter = new PinPlusAdapter(this.getContext(), this.config, this);
    }

    public void setAppConfig(List<ConfigItem> appConfig) {
        if (adapter == null) {
            throw new IllegalStateException("PinPlusAdapter is null");
        }
        this.adapter.setAppConfig(appConfig);
    }

    /**
     * Queues only while started; otherwise it reports GENERAL_ERROR to the listener and still
     * returns true. It returns false only when the blocking put into the thread's queue is
     * interrupted.
     */
    private boolean sendCommand(Command command) {
        boolean success = true;
        try {
            if (isStarted()) {
                Objects.toString(command);
                readerThread.enqueue(command);
            } else {
                this.notifyError(ReaderError.GENERAL_ERROR);
            }
        } catch (InterruptedException e) {
            success = false;
        }
        return success;
    }

    /**
     * Prefers the status parsed from the last device info response and falls back to Device's own
     * field before any info has arrived.
     */
    @Override
    public int getStatus() {
        if (this.getDeviceInfoData() != null) {
            return this.getDeviceInfoData().getStatus();
        }
        return super.getStatus();
    }

    /**
     * Hands this device to the transport manager as the detected reader.
     */
    @Override
    public void onAdapterReady() {
        getTransport().onDeviceDetected(this);
    }

    @Override
    public void onAdapterError(ReaderError error) {
        handleTransportError(error, null);
    }

    /**
     * Before start, an error means detection failed, so the device is stopped and the manager is
     * given null. After start, reset clears the queue and releases the waiting thread before the
     * error is reported, so commands queued behind a failure are dropped rather than sent.
     */
    private void handleTransportError(final ReaderError error, final List<ResponseData> responseData) {
        DebugLog.error("onTransportError() " + error);
        if (!isStarted()) {
            DebugLog.warn("Device not ready, failing detection");
            this.stop();
            getTransport().onDeviceDetected(null);
            return;
        }

        // Copied to a local so the null check and the two calls use the same reference even if
        // stop clears the field meanwhile.
        final ReaderThread readerThread = this.readerThread;
        if (readerThread == null) {
            final String message = "reader thread is already dead, ignoring";
            DebugLog.info(message);
            return;
        }

        readerThread.reset();
        readerThread.notifyError(this, error, responseData);
    }

    @Override
    public void shutdown() {
        if (this.adapter != null) {
            this.adapter.shutdown();
        }
    }

    @Override
    public ReaderInfo getDeviceInfo() {
        // Null until a device info response has been parsed.
        if (this.deviceInfoData == null)
            return null;
        else
            return this.deviceInfoData.toReaderInfo(this.config);
    }

    @Override
    public boolean isConnected() {
        if (this.adapter != null)
            return adapter.isConnected();
        else
            return false;
    }

    @Override
    public boolean isStarted() {
        // Both conditions matter: stop nulls the adapter, and state changes only when start or
        // stop succeed.
        return this.adapter != null && this.state == DeviceState.STATE_STARTED;
    }

    /**
     * Returns true only if a thread existed. The thread is only flagged and leaves its loop after
     * its current wait ends. The adapter is closed and dropped in either case.
     */
    protected boolean stopInternal() {
        boolean ret = false;
        if (this.readerThread != null) {
            this.readerThread.markFinished();
            this.readerThread = null;
            ret = true;
        }
        if (this.adapter != null) {
            this.adapter.close();
            this.adapter = null;
        }
        return ret;
    }

    @Override
    protected boolean startInternal() {
        // Refuses to start a second live thread, and refuses to start without a connected adapter;
        // the second check also covers createAdapter never having run.
        if (this.readerThread != null && this.readerThread.isAlive()) {
            return false;
        }
        if (!this.isConnected()) {
            return false;
        }
        // The thread gets the listener that start stored just before calling this method.
        this.readerThread = new ReaderThread(this, this.adapter, this.listener);
        this.readerThread.start();
        return true;
    }

    public boolean enterProtectedMode() {
        final Command getEncryptedData = new Command(CommandType.EnterProtectedMode, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                // Signalled before notifying, so the thread can send the next queued command while
                // the listener handles this result.
                readerThread.signal();
                if (listener != null) {
                    PinPlusDevice.this.listener.onEnteredProtectedMode(PinPlusDevice.this, new ResponseData(block));
                }
            }
        });
        return sendCommand(getEncryptedData);
    }

    /**
     * Requests the device info from the reader.
     *
     * @return false if queueing the command was interrupted
     */
    public boolean requestDeviceInfo() {
        return sendCommand(new Command(CommandType.DeviceInfo, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }

            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                try {
                    // Replaces any earlier info; getStatus and getDeviceInfo read this field.
                    PinPlusDevice.this.deviceInfoData = new DeviceInfoData(new ResponseData(block));
                } catch (DeviceInfoException e) {
                    DebugLog.error("Error parsing PIN+ device info");
                    // In debug mode the parse failure is rethrown. Otherwise the listener gets
                    // onDeviceInfoError and then GENERAL_ERROR through this callback's onError,
                    // which resets the reader thread's queue.
                    if (CardReaderManager.getInstance().isDebug())
                        throw e;
                    else {
                        readerThread.notifyDeviceInfoError(e, config.getConnectionType());
                        onError(ReaderError.GENERAL_ERROR);
                        return;
                    }
                }
                Objects.toString(PinPlusDevice.this.deviceInfoData);
                // The adapter is started again only for a PIN+ model over BLUETOOTH_SMART whose
                // reported firmware version is at least 16786440. getDeviceInfo is non-null here
                // because the info was just parsed.
                if (ReaderUtils.isPinplusModel(config.getModel())) {
                    if ((config.getConnectionType() == ConnectionType.BLUETOOTH_SMART) && (getDeviceInfo().getFirmwareVersion() >= 16786440)) {
                        startAdapter();
                    }
                }
                if (listener != null) {
                    listener.onDeviceInfoReceived(PinPlusDevice.this);
                }
            }
        }));
    }

    public DeviceInfoData getDeviceInfoData() {
        return this.deviceInfoData;
    }

    /**
     * Throws when createAdapter has not run, instead of failing on a null adapter.
     */
    private void startAdapter() {
        if (adapter == null) {
            throw new IllegalStateException("PinPlusAdapter is null");
        }
        adapter.start();
    }

    public boolean requestCardStatus() {
        Command command = new Command(CommandType.CardStatus, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }

            @Override
            public void onResult(byte[] block) {
                readerThread.signal();
                if (listener != null) {
                    listener.onCardStatusResult(PinPlusDevice.this, new ResponseData(block));
                }
            }
        });
        return sendCommand(command);
    }

    public boolean leaveProtectedMode() {
        final Command leaveProtectedMode = new Command(CommandType.LeaveProtectedModeUnencrypted, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                // Chains a device info request, so completion surfaces as onDeviceInfoReceived;
                // the new command is queued behind any already waiting.
                requestDeviceInfo();
            }
        });
        return sendCommand(leaveProtectedMode);
    }

    public boolean isProtectedMode() {
        return this.protectedMode;
    }

    /**
     * Sends one message with the timeout value 5000 given to TimedRequest. Like
     * leaveProtectedMode, it follows a result with requestDeviceInfo instead of handing the
     * response to the listener.
     */
    public boolean processMessage(String message) {
        final Command processMessage = new ProcessMessageCommand(new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                requestDeviceInfo();
            }
        }, new TimedRequest(message, 5000));
        return sendCommand(processMessage);
    }

    /**
     * All commands share one callback whose list collects responses in arrival order. The listener
     * is called once, when the count equals the number of requests; for example, three requests
     * give one onProcessedMessage with three entries after the third result. An empty list queues
     * nothing, returns true and never calls the listener.
     */
    public boolean processMessages(final List<TimedRequest> timedRequests) {
        ResponseCallback responseCallback = new ResponseCallback() {
            final List<ResponseData> responseData = new ArrayList<>();
            @Override
            public void onError(ReaderError error) {
                // Passes the responses gathered so far along with the error; handleTransportError
                // also clears the requests not yet sent.
                handleTransportError(error, responseData);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                ResponseData data = new ResponseData(block);
                responseData.add(data);
                if (responseData.size() == timedRequests.size()) {
                    responseData.size();
                    if (listener != null) {
                        listener.onProcessedMessage(PinPlusDevice.this, responseData);
                    }
                }
            }
        };

        // Stops at the first interrupted put; requests queued before that point stay in the queue.
        for (TimedRequest request : timedRequests) {
            if (!sendCommand(new ProcessMessageCommand(responseCallback, request))) {
                DebugLog.error("Error queueing commands");
                return false;
            }
        }
        return true;
    }

    public boolean loadFile(final byte[] postData, final boolean isLastDataBlock) {
        Command loadFile = new LoadFileCommand(postData, isLastDataBlock, new ResponseCallback() {
            @Override
            public void onError(final ReaderError error) {
                DebugLog.error("Exception: " +error);
                PinPlusDevice.this.onAdapterError(error);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                // A non-success status is reported through the reader thread's notifyError, which
                // is silent once the thread is finished, and unlike a transport error it does not
                // clear the queue.
                if (ResponseStatus.isSuccess(block)) {
                    if (listener != null) {
                        listener.onLoadFileResult(PinPlusDevice.this);
                    }
                } else {
                    DebugLog.error("Load file failed: " + HexUtils.toHexString(block, false));
                    readerThread.notifyError(PinPlusDevice.this, ReaderError.GENERAL_ERROR);
                }
            }
        });
        return sendCommand(loadFile);
    }

    public boolean prepareFileLoad(byte[] data) {
        Command command = new PrepareFileLoadCommand(CommandType.PrepareFileLoad, data, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                DebugLog.error("Error: " + error);
                PinPlusDevice.this.onAdapterError(error);
            }

            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                if (ResponseStatus.isSuccess(block)) {
                    if (listener != null) {
                        listener.onPrepareFileLoadResult(PinPlusDevice.this);
                    }
                } else {
                    DebugLog.error("Prepare file load failed: " + HexUtils.toHexString(block, false));
                    // Failure goes straight to the listener with the raw response attached, and
                    // the queue is left as it is.
                    if (listener != null) {
                        listener.onError(PinPlusDevice.this, Collections.singletonList(new ResponseData(block)), ReaderError.GENERAL_ERROR);
                    }
                }
            }
        });
        return sendCommand(command);
    }

    public void setProtectedMode(boolean protectedMode) {
        this.protectedMode = protectedMode;
    }

    /**
     * Sends the wait-for-card command to the card reader.
     * @return {@code false} if queueing the command was interrupted.
     */
    public boolean waitForCard() {
        final Command waitForCard = new Command(CommandType.WaitForCard, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }

            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                if (listener != null) {
                    listener.onWaitingForCardResultPinPlus(PinPlusDevice.this, new ResponseData(block));
                }
            }
        });
        return sendCommand(waitForCard);
    }

    public boolean displayTextPleaseWait() {
        final Command displayTextPleaseWait = new Command(CommandType.DisplayTextPleaseWait, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }
            @Override
            public void onResult(byte[] block) {
                HexUtils.toHexString(block, false);
                readerThread.signal();
                if (listener != null) {
                    listener.onDisplayTextPleaseWait(PinPlusDevice.this);
                }
            }
        });
        return sendCommand(displayTextPleaseWait);
    }

    public boolean initTransaction() {
        return sendCommand(new Command(CommandType.InitTransaction, new ResponseCallback() {
            @Override
            public void onError(ReaderError error) {
                PinPlusDevice.this.onAdapterError(error);
            }

            @Override
            public void onResult(byte[] block) {
                readerThread.signal();
                if (listener != null) {
                    // Reuses onProcessedMessage with a one-element list, so listeners see this
                    // result like a single processed message.
                    listener.onProcessedMessage(PinPlusDevice.this, Collections.singletonList(new ResponseData(block)));
                }
            }
        }));
    }

    /**
     * Goes directly to the adapter, outside the command queue; createAdapter must have run first.
     */
    public void registerListener(ResponseCallback responseCallback) {
        adapter.registerListener(responseCallback);
    }
}
