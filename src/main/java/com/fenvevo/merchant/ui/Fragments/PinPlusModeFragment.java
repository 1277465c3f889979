/*
 * Step that shows the current connection mode. Connect asks the setup activity to start a
 * connection through handleConnectionRequest. Switch mode calls switchGmxConnectionMode, so the
 * activity, not this fragment, changes the mode.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: how the PIN+ connects (Bluetooth Smart or cable), and switching it.
 */
public class PinPlusModeFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_mode);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_connect;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.handleConnectionRequest();
    }
    @Override
    protected int getSecondActionText() {
        return R.string.pp_setup_switch_mode;
    }

    /**
     * This fragment keeps no mode state; the switch happens entirely in the activity.
     */
    @Override
    protected void onSecondAction(PinPlusSetupActivity setup) {
        setup.switchGmxConnectionMode();
    }}
