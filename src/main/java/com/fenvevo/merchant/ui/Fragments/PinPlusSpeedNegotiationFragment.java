package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.R;

/**
 * PIN+ setup step: the speed test with a cable reader runs; shows about how many minutes it takes.
 */
public class PinPlusSpeedNegotiationFragment extends PinPlusStepFragment {

    private static final String ARG_DURATION_MINUTES = "duration_minutes";

    public static PinPlusSpeedNegotiationFragment newInstance(int durationInMinutes) {
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION_MINUTES, durationInMinutes);
        PinPlusSpeedNegotiationFragment fragment = new PinPlusSpeedNegotiationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getMessage() {
        return getString(R.string.pp_setup_speed_negotiation, getArguments().getInt(ARG_DURATION_MINUTES));
    }

    @Override
    protected boolean isRunning() {
        return true;
    }
}
