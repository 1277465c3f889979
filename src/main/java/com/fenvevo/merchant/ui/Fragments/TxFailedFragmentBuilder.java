/*
 * Collects a TxFailedFragment's settings into one Bundle through chained setters. build hands that
 * Bundle to a new fragment as its arguments, so the values survive the fragment being recreated.
 * The fragment later calls injectArguments to copy each stored value into its matching field. The
 * key strings equal the field names. Only keys that were set are copied, so unset fields keep
 * whatever defaults the fragment gives them.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * Builds a TxFailedFragment with its arguments in a Bundle; injectArguments puts them back into
 * the fragment's fields.
 */
public final class TxFailedFragmentBuilder {

    private static final String ARG_TYPE = "mType";
    private static final String ARG_ERROR_MESSAGE = "mErrorMessage";
    private static final String ARG_ERROR_CODE = "mErrorCode";
    private static final String ARG_SCREEN_TITLE_RES = "mScreenTitleRes";
    private static final String ARG_FIRST_ERROR_MESSAGE_RES = "mFirstErrorMessageRes";
    private static final String ARG_SECOND_ERROR_MESSAGE_RES = "mSecondErrorMessageRes";
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private final Bundle mArguments = new Bundle();

    /**
     * Package-private, so builders are made from within this package; the screen type is the one
     * argument always stored.
     */
    TxFailedFragmentBuilder(TxFailedFragment.ScreenType type) {
        mArguments.putSerializable(ARG_TYPE, type);
    }

    public TxFailedFragmentBuilder errorMessage(String errorMessage) {
        mArguments.putString(ARG_ERROR_MESSAGE, errorMessage);
        return this;
    }

    public TxFailedFragmentBuilder errorCode(int errorCode) {
        mArguments.putInt(ARG_ERROR_CODE, errorCode);
        return this;
    }

    public TxFailedFragmentBuilder screenTitleRes(int screenTitleRes) {
        mArguments.putInt(ARG_SCREEN_TITLE_RES, screenTitleRes);
        return this;
    }

    public TxFailedFragmentBuilder firstErrorMessageRes(int res) {
        mArguments.putInt(ARG_FIRST_ERROR_MESSAGE_RES, res);
        return this;
    }

    public TxFailedFragmentBuilder secondErrorMessageRes(int res) {
        mArguments.putInt(ARG_SECOND_ERROR_MESSAGE_RES, res);
        return this;
    }

    public TxFailedFragmentBuilder screenData(Screen screenData) {
        mArguments.putSerializable(ARG_SCREEN_DATA, screenData);
        return this;
    }

    /**
     * Nothing is read back here; the fields are filled only when the fragment itself calls
     * injectArguments.
     */
    public TxFailedFragment build() {
        TxFailedFragment fragment = new TxFailedFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }

    static void injectArguments(TxFailedFragment fragment) {
        Bundle args = fragment.getArguments();
        // A fragment made without the builder has no arguments and keeps all its defaults.
        if (args == null) {
            return;
        }
        // Read without a key check because the constructor always stores it; the cast relies on
        // that value being a ScreenType.
        fragment.mType = (TxFailedFragment.ScreenType) args.getSerializable(ARG_TYPE);
        // Each key check means a value never set leaves the field as it was, instead of
        // overwriting it with 0 or null.
        if (args.containsKey(ARG_ERROR_MESSAGE)) {
            fragment.mErrorMessage = args.getString(ARG_ERROR_MESSAGE);
        }
        if (args.containsKey(ARG_ERROR_CODE)) {
            fragment.mErrorCode = args.getInt(ARG_ERROR_CODE);
        }
        if (args.containsKey(ARG_SCREEN_TITLE_RES)) {
            fragment.mScreenTitleRes = args.getInt(ARG_SCREEN_TITLE_RES);
        }
        if (args.containsKey(ARG_FIRST_ERROR_MESSAGE_RES)) {
            fragment.mFirstErrorMessageRes = args.getInt(ARG_FIRST_ERROR_MESSAGE_RES);
        }
        if (args.containsKey(ARG_SECOND_ERROR_MESSAGE_RES)) {
            fragment.mSecondErrorMessageRes = args.getInt(ARG_SECOND_ERROR_MESSAGE_RES);
        }
        if (args.containsKey(ARG_SCREEN_DATA)) {
            // Only screenData stores this key, so the value is a Screen or null.
            fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
        }
    }
}
