/*
 * Runs a firmware update for a PIN Plus reader in three stages: it asks FirmwareDownloadController
 * whether an update exists, downloads the files, and then uploads them one by one through
 * PinPlusFirmwareFileLoadController. The upload stage is a loop driven by reader events. After
 * each successful file the reader reboots, the controller polls for device info until the reader
 * answers, and the device info event then either starts the next file or ends the update with
 * success. mCurrentFile, mFirmwareInfo and mIsRebooting hold the state shared by these callbacks
 * and by the delayed runnables on the main-thread handler. Every outcome passes through
 * handleResult, which cleans up and posts a PinPlusFirmwareUpdateResultEvent on the bus.
 */
package com.fenvevo.merchant.controllers;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.events.PinPlusFirmwareUpdateResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class PinPlusFirmwareUpdateController implements PinPlusFirmwareFileLoadController.FirmwareFileLoadResultListener, EventDispatcher.kcEventListener {

    /**
     * Upper bound on how long reader errors and unplug events count as part of a reboot; after
     * that they fail the update.
     */
    private static final long REBOOT_TIMEOUT_MS = 60 * 1000L;
    /**
     * Random for each instance, so unRegisterListeners removes only this controller's listeners
     * from the shared ReaderLibManager.
     */
    private final String mEventListenerKey = UUID.randomUUID().toString();

    private ReaderLibManager mReaderLibManager;
    private FirmwareDownloadController mFirmwareDownloadController;
    @Inject
    ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    private final PinPlusFirmwareFileLoadController mPinPlusFirmwareFileLoadController;
    /**
     * Bound to the main looper, so the reboot delay and timeout runnables run on the UI thread.
     */
    private final Handler mHandler;

    private FirmwareInfo mFirmwareInfo;
    /**
     * Index into mFirmwareInfo's file list of the file being uploaded; it equals the list size
     * once every file is done.
     */
    private int mCurrentFile;
    /**
     * True from a successful file until the reader answers, the timeout fires or cleanup runs;
     * while it is set, connection errors trigger another poll instead of a failure.
     */
    private boolean mIsRebooting;

    @Inject
    public PinPlusFirmwareUpdateController(ReaderLibManager readerLibManager) {
        CoreState.Instance().inject(this);

        mFirmwareDownloadController = new FirmwareDownloadController();

        mPinPlusFirmwareFileLoadController = new PinPlusFirmwareFileLoadController(this);
        mReaderLibManager = readerLibManager;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void checkForFirmwareUpdate(final OnFirmwareInfoResult callback, final CardReaderDeviceInfo deviceInfo) {
        mFirmwareDownloadController.getFirmwareUpdateInfo(new FirmwareDownloadController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(final FirmwareInfo firmwareInfo) {

                // Stores the result here as well as in the shared model, because
                // startFirmwareDownload reads the file list from mFirmwareInfo.
                FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(deviceInfo, firmwareInfo);
                setFirmwareInfo(firmwareInfo);
                callback.onFirmwareUpdateFound(firmwareInfo);
            }

            @Override
            public void onNoFirmwareUpdateFound() {
                FirmwareUpdateInfoModel.Instance().setNoUpdateAvailable(deviceInfo);
                callback.onNoFirmwareUpdateFound();
            }
        }, deviceInfo);
    }

    /**
     * mFirmwareInfo must be set first, through checkForFirmwareUpdate or setFirmwareInfo;
     * otherwise the getFirmwareFiles call throws a NullPointerException.
     */
    public void startFirmwareDownload(final OnFirmwareDownloadResult callback) {
        mFirmwareDownloadController.startFirmwareDownload(new FirmwareDownloadController.OnFirmwareDownloadResult() {
            @Override
            public void onFirmwareDownloadFailed() {
                callback.onFirmwareDownloadFailed();
            }

            @Override
            public void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareFiles) {
                // Hands the files to the loader before telling the caller, so an upload started
                // from the callback already has its data.
                mPinPlusFirmwareFileLoadController.setFirmwareBytes(firmwareFiles);
                callback.onFirmwareDownloadSucceeded();
            }
        }, mFirmwareInfo.getFirmwareFiles());
    }

    @Override
    public void registerListeners() {
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderReadyEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, PinPlusDeviceInfoEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, PrepareFileLoadResultEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, LoadFileResultEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderHotPluggedEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderErrorEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderNotFoundEvent.class);
    }

    @Override
    public void unRegisterListeners() {
        mReaderLibManager.rmvListener(mEventListenerKey);
    }

    @Override
    public void onEvent(kcEvent event) {
        String.format("Event received: %s", event);
        if (event instanceof CardReaderReadyEvent) { //sent when the device is connected
            // forgetDevice dropped the loader's device, so the newly connected one is attached
            // again before it is asked for info.
            mPinPlusFirmwareFileLoadController.setPinPlusReaderDevice((PinPlusReaderDevice) mReaderLibManager.getDevice());
            pollDeviceInfo();
        } else if (event instanceof PinPlusDeviceInfoEvent) {
            // A device info answer means the reader is up, either at the start or after a reboot;
            // goToNextFile decides whether files remain.
            mIsRebooting = false;

            goToNextFile();
        } else if (event instanceof PrepareFileLoadResultEvent) {
            mPinPlusFirmwareFileLoadController.uploadBinary(mCurrentFile);
        } else if (event instanceof LoadFileResultEvent) {
            mPinPlusFirmwareFileLoadController.onFileBlockLoaded();
        } else if (event instanceof CardReaderErrorEvent || event instanceof CardReaderNotFoundEvent) {
            // A reboot looks like a lost reader, so during one an error only starts another poll.
            if (mIsRebooting) {
                pollDeviceInfo();
            } else {
                onFileLoadResult(PinPlusResultEvent.Result.FAILURE);
            }
        } else if (event instanceof CardReaderHotPluggedEvent) {
            if (mIsRebooting) {
                pollDeviceInfo();
            } else {
                Log.e("User removed device during firmware update: " + "PluggedIn: " + (((CardReaderHotPluggedEvent) event).getPluggedIn()));
                onFileLoadResult(PinPlusResultEvent.Result.FAILURE);
            }
        }
        // TODO show more insightful error messages?
    }

    public void startFirmwareUpload() {
        // Starts at file 0; if the reader is not ready yet, uploadNextFile starts detection, and
        // the first file waits for the ready and device info events.
        mCurrentFile = 0;
        mReaderQualityIndicatorEventHandler.start();
        mPinPlusFirmwareFileLoadController.setPinPlusReaderDevice((PinPlusReaderDevice) mReaderLibManager.getDevice());
        mPinPlusFirmwareFileLoadController.resetProgress();
        registerListeners();
        uploadNextFile();
    }

    private void uploadNextFile() {
        if (mReaderLibManager.isReadyToTransmit()) {
            mPinPlusFirmwareFileLoadController.uploadNextFile(mCurrentFile);
        } else {
            mReaderLibManager.detectCardReader(CoreState.getReaderType(), CoreState.getConnectionMode());
        }
    }

    private void goToNextFile() {
        // Example with two files: after file 0 succeeds, mCurrentFile is 1, so file 1 is sent;
        // after that succeeds, it is 2, which is not below 2, so the update succeeds.
        if (mCurrentFile < mFirmwareInfo.getFirmwareFiles().size()) {
            uploadNextFile();
        } else {
            handleResult(PinPlusResultEvent.Result.SUCCESS);
        }
    }

    private void handleResult(PinPlusResultEvent.Result result) {
        if (result == PinPlusResultEvent.Result.SUCCESS) {
            FirmwareUpdateInfoModel.reset();
            mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#success");
        } else {
            // Any result other than SUCCESS, including CANCELLED, powers the reader off and sends
            // the failure metric.
            mReaderLibManager.powerOffPinPlusDevice();
            mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#failure");
        }

        // Runs before the post, so listeners and pending runnables are already gone when
        // subscribers react to the result.
        cleanup();
        CoreState.getBus().post(new PinPlusFirmwareUpdateResultEvent(result));
    }

    @Override
    public void onFileLoadResult(PinPlusResultEvent.Result result) {
        new StringBuilder("onFileLoadResult() ").append(result);
        mPinPlusFirmwareFileLoadController.cleanup();

        if (result == PinPlusResultEvent.Result.SUCCESS) {
            mCurrentFile++;
            // Guards against a reboot that never completes: after 60 s the flag is cleared, so a
            // later error fails the update instead of polling again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // TODO find a better solution to detect hanging reboot
                    mIsRebooting = false;
                }
            }, REBOOT_TIMEOUT_MS);
            // The old device handle is dropped before the reboot, so the later poll has to detect
            // the reader afresh.
            mReaderLibManager.forgetDevice();
            mIsRebooting = true;
            // Give the device time to reboot before asking for its device info
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollDeviceInfo();
                }
            }, 8000);
        } else {
            handleResult(result);
        }
    }

    private void pollDeviceInfo() {
        // If the reader is not connected, detection starts and the ready event calls this method
        // again; otherwise a device info request is sent to the reader.
        if (!mReaderLibManager.isReadyToTransmit()) {
            mReaderLibManager.detectCardReader(CoreState.getReaderType(), CoreState.getConnectionMode());
        } else {
            ((PinPlusReaderDevice) mReaderLibManager.getDevice()).deviceInfo();
        }
    }

    public void cancelFirmwareUpdate() {
        // Cancelling takes the same path as a failed file, so the loader is cleaned up and the
        // reader is powered off.
        onFileLoadResult(PinPlusResultEvent.Result.CANCELLED);
    }

    public void cleanup() {
        mFirmwareDownloadController.cancelFirmwareDownload();
        // A null token removes every pending runnable, including the 8 s poll and the reboot
        // timeout.
        mHandler.removeCallbacksAndMessages(null);
        mIsRebooting = false;

        unRegisterListeners();
    }

    public void setLoadFileBlockSize(int loadFileBlockSize) {
        mPinPlusFirmwareFileLoadController.setLoadFileBlockSize(loadFileBlockSize);
    }

    /**
     * Also set by checkForFirmwareUpdate; startFirmwareDownload and goToNextFile both read it.
     */
    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        mFirmwareInfo = firmwareInfo;
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        void onNoFirmwareUpdateFound();
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadFailed();

        void onFirmwareDownloadSucceeded();
    }
}
