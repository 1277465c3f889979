/*
 * A factory stores the flow state and the screen as serializable arguments, and injectArguments
 * reads them back into the fragment's fields. Both sides use the same keys, and because the values
 * live in the arguments they are still there when the fragment is recreated.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * Builds an AdyenCheckoutFragment for a screen of the flow; injectArguments puts the flow and the
 * screen back into the fragment's fields.
 */
public final class AdyenCheckoutFragmentBuilder {

    private static final String ARG_FLOW_STATE = "mFlowState";
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private AdyenCheckoutFragmentBuilder() {
    }

    public static AdyenCheckoutFragment newAdyenCheckoutFragment(FlowState flowState, Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FLOW_STATE, flowState);
        args.putSerializable(ARG_SCREEN_DATA, screenData);
        AdyenCheckoutFragment fragment = new AdyenCheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    static void injectArguments(AdyenCheckoutFragment fragment) {
        Bundle args = fragment.getArguments();
        // A fragment created without the factory has no arguments, and its fields are left as they
        // are.
        if (args == null) {
            return;
        }
        // The casts match what the factory stored under these keys; a value of another type under
        // a key would throw ClassCastException.
        fragment.mFlowState = (FlowState) args.getSerializable(ARG_FLOW_STATE);
        fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
    }
}
