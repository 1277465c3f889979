// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): a registered Adyen client: its paired terminals and the default one. Terminals are
// only those the app pairs through it; preparing one fails, as no terminal answers here.
package com.fenvevo.adyen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdyenClient {

    public interface DefaultDeviceSelectionListener {
        void onDefaultDeviceSelected();

        void onError(AdyenError error);
    }

    private final List<MiuraTerminal> mPairedDevices = new ArrayList<>();
    private String mDefaultAddress;
    private boolean mLoggedIn = true;

    AdyenClient() {
    }

    public void logout(Context context) {
        mLoggedIn = false;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public List<MiuraTerminal> getPairedDevices() {
        return new ArrayList<>(mPairedDevices);
    }

    public String getAddressDefaultDevice() {
        return mDefaultAddress;
    }

    public void setDefaultDevice(String address, DefaultDeviceSelectionListener listener) {
        for (MiuraTerminal terminal : mPairedDevices) {
            if (terminal.getAddress().equals(address)) {
                mDefaultAddress = address;
                listener.onDefaultDeviceSelected();
                return;
            }
        }
        listener.onError(new AdyenError(AdyenError.Status.TERMINAL_ERROR, "Terminal " + address + " is not paired"));
    }

    public void prepareDevice(String address, DevicePreparationListener listener) {
        listener.onError(new AdyenError(AdyenError.Status.BTLE_ERROR, "Terminal " + address + " not reachable"));
    }

    public PaymentTask createPaymentTask(PaymentRequest request, String terminalAddress) {
        return new PaymentTask(request, terminalAddress);
    }

    public void clearPairedMiuraDevices() {
        mPairedDevices.clear();
        mDefaultAddress = null;
    }
}
