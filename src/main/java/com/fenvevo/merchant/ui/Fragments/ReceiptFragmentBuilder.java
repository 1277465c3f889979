/*
 * Collects a ReceiptFragment's arguments in a Bundle and attaches that Bundle in build.
 * injectArguments, called on the fragment, copies the transaction code back into its field, and
 * the screen data too when it was given.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * Builds a ReceiptFragment for a transaction code (and optionally the server's receipt screen);
 * injectArguments puts the arguments back into the fragment's fields.
 */
public final class ReceiptFragmentBuilder {

    /**
     * Each key holds the name of the field it fills.
     */
    private static final String ARG_TRANSACTION_CODE = "mTransactionCode";
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private final Bundle mArguments = new Bundle();

    public ReceiptFragmentBuilder(String transactionCode) {
        mArguments.putString(ARG_TRANSACTION_CODE, transactionCode);
    }

    public ReceiptFragmentBuilder screenData(Screen screenData) {
        mArguments.putSerializable(ARG_SCREEN_DATA, screenData);
        return this;
    }

    public ReceiptFragment build() {
        ReceiptFragment fragment = new ReceiptFragment();
        // Each build attaches this same Bundle, so fragments built twice from one builder share
        // their arguments.
        fragment.setArguments(mArguments);
        return fragment;
    }

    static void injectArguments(ReceiptFragment fragment) {
        Bundle args = fragment.getArguments();
        // A ReceiptFragment created without the builder has no arguments and keeps its fields
        // unchanged.
        if (args == null) {
            return;
        }
        fragment.mTransactionCode = args.getString(ARG_TRANSACTION_CODE);
        // Checked so that a receipt built without screenData keeps its current mScreenData instead
        // of having it set to null.
        if (args.containsKey(ARG_SCREEN_DATA)) {
            fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
        }
    }
}
