/*
 * Step shown when nothing is in the audio jack. Its one button, try again, calls
 * handleConnectionRequest, the same entry point as the mode step's connect button, so the whole
 * connection attempt starts over.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: nothing is plugged into the audio jack.
 */
public class PinPlusNoAudioCableFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_no_audio_cable);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_try_again;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.handleConnectionRequest();
    }}
