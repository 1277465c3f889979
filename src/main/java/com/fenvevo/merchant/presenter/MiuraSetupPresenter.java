/*
 * Drives Bluetooth Classic pairing and preparation of a card terminal and reports each stage to a
 * MiuraSetupDeviceUI. init shows the already paired terminals, or falls back to discovery when
 * there are none. Discovery logs in first, then scans, and a successful pairing leads to device
 * preparation with one silent retry. State shared across the async callbacks is an attempt
 * counter, a one-shot retry flag and the paired list, which is reordered so the default terminal
 * comes first. The constructor must inject the dependencies before any other method is called.
 */
package com.fenvevo.merchant.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.adyen.AdyenClient;
import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.DevicePreparationListener;
import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController;
import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;
import com.fenvevo.merchant.util.LogUtils;
import com.fenvevo.merchant.util.LoginUtils;
import com.fenvevo.merchant.util.MiuraBluetoothDeviceUtils;
import com.fenvevo.merchant.util.OSUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class MiuraSetupPresenter {

    @Inject
    UserModel mUserModel;

    @Inject
    AdyenLibManager mAdyenLibManager;

    @Inject
    MiuraBTClassicDiscoveryController mMiuraBTClassicDiscoveryController;

    MiuraSetupDeviceUI mMiuraSetupDeviceUI;
    /**
     * A pairing failure is reported as a recoverable error only when the attempt counter equals
     * this value. Any other count shows "no device found".
     */
    private static final int MAX_CONNECTION_ATTEMPTS = 3;
    /**
     * Goes up by one on each startDeviceDiscovery call and returns to zero only through
     * attemptConnection(true).
     */
    private int mNumOfConnectionAttempts = 0;
    /**
     * Set true on every successful pairing and cleared by the first preparation error, so each
     * pairing gets at most one retry.
     */
    private boolean mShouldRetryPreparation;
    /**
     * Stays null until init runs with Bluetooth on. forgetDevice and the sort helper expect it to
     * be filled.
     */
    private ArrayList<MiuraTerminal> mPairedTerminalList;
    private boolean mIsCalledFromCheckout;

    public MiuraSetupPresenter(MiuraSetupDeviceUI MiuraSetupDeviceUI, boolean isCalledFromCheckout) {
        // Fills mUserModel, mAdyenLibManager and mMiuraBTClassicDiscoveryController, so it has to
        // run before any other method uses them.
        CoreState.Instance().inject(this);
        mMiuraSetupDeviceUI = MiuraSetupDeviceUI;
        mIsCalledFromCheckout = isCalledFromCheckout;

    }

    public void init() {
        // With Bluetooth off, the UI is asked to enable it and nothing else is set up.
        if(!OSUtils.isBluetoothEnabled()) {
            mMiuraSetupDeviceUI.requestBluetoothPermission();
            return;
        }

        // The cast requires the manager to return an ArrayList implementation.
        mPairedTerminalList = (ArrayList<MiuraTerminal>) mAdyenLibManager.getPairedDevices();
        // A null or empty result is treated as having no paired terminals, so discovery starts.
        if (mPairedTerminalList == null || mPairedTerminalList.size() == 0) {
            startDeviceDiscovery();
        } else {
            sortPairedDeviceList();
            mMiuraSetupDeviceUI.showPairedDeviceList(mPairedTerminalList);
        }
    }

    public void attemptConnection(boolean resetRetries) {
        // Passing true makes the next discovery count as attempt 1. With false, the count keeps
        // going, so the third try in a row reaches the error threshold.
        if (resetRetries) {
            mNumOfConnectionAttempts = 0;
        }
        startDeviceDiscovery();
    }

    public void setDefaultDevice(String address, final AdyenClient.DefaultDeviceSelectionListener listener) {
        mAdyenLibManager.setDefaultDevice(address, listener);
    }

    public void onSetDefaultSuccessful() {
        // From checkout the setup is done. Otherwise the list is re-sorted so the newly chosen
        // default moves to the top.
        if (mIsCalledFromCheckout) {
            mMiuraSetupDeviceUI.showSetupSuccessful();
        } else {
            sortPairedDeviceList();
            mMiuraSetupDeviceUI.updatePairedDeviceList(mPairedTerminalList);
        }
    }

    public void forgetDevice(String deviceName) {
        // Matches on the display name, unbonds the first match through its Bluetooth address, and
        // removes only that one entry.
        for (int i = 0; i < mPairedTerminalList.size(); i++) {
            if (mPairedTerminalList.get(i).getName().equals(deviceName)) {

                BluetoothDevice bluetoothDeviceToRemove = MiuraBluetoothDeviceUtils.
                        getBluetoothDeviceByAddress(mPairedTerminalList.get(i).getAddress());

                MiuraBluetoothDeviceUtils.removeBond(bluetoothDeviceToRemove);
                mPairedTerminalList.remove(i);
                break;
            }
        }
        // Removing the last terminal restarts discovery, and that counts as a new attempt.
        if (mPairedTerminalList.size() == 0) {
            startDeviceDiscovery();
        } else {
            sortPairedDeviceList();
            mMiuraSetupDeviceUI.updatePairedDeviceList(mPairedTerminalList);
        }
    }

    public void finish() {
        // The discovery controller is stopped before the UI is told to close.
        mMiuraBTClassicDiscoveryController.finish();
        mMiuraSetupDeviceUI.finishSetup();
    }

    //------------------------------------------------------------//
    //                       Private Helpers                      //
    //------------------------------------------------------------//

    private void startDeviceDiscovery() {
        mMiuraSetupDeviceUI.showBluetoothScanRunning();
        // The attempt is counted before login, so a failed login still uses up one attempt.
        mNumOfConnectionAttempts++;

        // Scanning starts only after a successful login. On a login error the UI is cast to
        // Activity, so the UI implementation must be an Activity.
        mAdyenLibManager.login(mUserModel.getAdyenCredentials(), new AdyenLibManager.LoginCompleteListener() {
            @Override
            public void onSuccess() {
                startScan();
            }

            @Override
            public void onError() {
                LoginUtils.showLoginFailedDialog((Activity) mMiuraSetupDeviceUI, null);
            }
        });
    }

    private void startScan() {
        mMiuraBTClassicDiscoveryController.startScan(new MiuraBTClassicDiscoveryController.PairingStateListener() {

            @Override
            public void onPairingSuccessful(BluetoothDevice bluetoothDevice) {
                mMiuraSetupDeviceUI.showSetupInProgress();
                // Arms the single preparation retry for this newly paired device.
                mShouldRetryPreparation = true;
                registerDevice(bluetoothDevice);
            }

            @Override
            public void onPairingConfirmationPending(MiuraTerminal.Type deviceType) {
                mMiuraSetupDeviceUI.showPairingOnTerminalRequested(deviceType);
            }

            @Override
            public void onPairingFailed() {
                // Example: with no resets, the first and second failed scans (count 1 and 2) show
                // "no device found", and the third (count 3) shows the recoverable error.
                if (mNumOfConnectionAttempts == MAX_CONNECTION_ATTEMPTS) {
                    mMiuraSetupDeviceUI.showRecoverableError();
                } else {
                    mMiuraSetupDeviceUI.showNoDeviceFound();
                }
            }
        });
    }

    private void registerDevice(final BluetoothDevice bluetoothDevice) {
        mAdyenLibManager.prepareDevice(bluetoothDevice.getAddress(), new DevicePreparationListener() {
            @Override
            public void onDone() {
                mMiuraSetupDeviceUI.showSetupSuccessful();
            }

            @Override
            public void onError(AdyenError adyenError) {
                Log.e("showPrepareDevice - onError(): " + adyenError.getMessage());

                // The first error is logged to the backend and preparation is retried with the
                // same device. A second error drops through to the status handling below.
                if (mShouldRetryPreparation) {
                    LogUtils.sendLogToBackend("#setup#retrying_prepare_device#status_code#" + adyenError.getStatus()
                            + "#error_message#" + adyenError.getMessage());
                    mShouldRetryPreparation = false;
                    registerDevice(bluetoothDevice);
                    return;
                }

                // The bond is removed so a terminal that failed setup does not stay paired.
                MiuraBluetoothDeviceUtils.removeBond(bluetoothDevice);

                // Network and Bluetooth errors are shown as recoverable, and terminal and
                // registration errors as unrecoverable. Any other status is only sent to the log
                // endpoint, with no UI call here.
                switch (adyenError.getStatus()) {
                    case NETWORK_ERROR:
                    case BTLE_ERROR:
                        mMiuraSetupDeviceUI.showRecoverableError();
                        break;
                    case TERMINAL_ERROR:
                    case APP_NOT_REGISTERED_ERROR:
                        mMiuraSetupDeviceUI.showUnrecoverableError();
                        break;
                    default:
                        AdyenCheckoutHelper.sendLogToBackend("prepareAdyenDeviceFailed",
                                adyenError.getMessage(), new AdyenCheckoutHelper.LogEndpointResponseHandler(adyenError));
                        break;
                }
            }
        });
    }

    private void sortPairedDeviceList() {
        // Moves the terminal whose address matches the current default to the front and sets each
        // terminal's default flag. Example: [A, B, C] with B as the default gives [B, A, C] with
        // only B flagged. If nothing matches, the order is kept and every flag is false.
        String currentDefaultAddress = mAdyenLibManager.getAddressDefaultDevice();
        ArrayList<MiuraTerminal> sortedMiuraTerminalList = new ArrayList<>();
        for (MiuraTerminal terminal : mPairedTerminalList) {
            new StringBuilder().append("current device address ").append(terminal.getAddress()).append(" and name").append(terminal.getName());
            if (terminal.getAddress().equals(currentDefaultAddress)) {
                terminal.setDefault(true);
                sortedMiuraTerminalList.add(0, terminal);
            } else {
                terminal.setDefault(false);
                sortedMiuraTerminalList.add(terminal);
            }
        }
        mPairedTerminalList = sortedMiuraTerminalList;
    }


    //------------------------------------------------------------//
    //                       Callback Interop                     //
    //------------------------------------------------------------//

    public interface MiuraSetupDeviceUI {

        void showSetupSuccessful();

        void showUnrecoverableError();

        void showSetupInProgress();

        void showRecoverableError();

        void showPairingOnTerminalRequested(MiuraTerminal.Type deviceType);

        void showBluetoothScanRunning();

        /**
         * Receives the list already sorted with the default terminal first.
         */
        void showPairedDeviceList(ArrayList<MiuraTerminal> pairedMiuraTerminal);

        void showNoDeviceFound();

        void updatePairedDeviceList(ArrayList<MiuraTerminal> mPairedTerminalList);

        void finishSetup();

        /**
         * Called by init when Bluetooth is off. init does nothing more until it is called again.
         */
        void requestBluetoothPermission();
    }

}
