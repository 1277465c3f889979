package com.fenvevo.merchant.serverdriven.model;

/**
 * One of the app's own screens a directive may open: a fragment shown in the checkout, or an
 * activity started in its place.
 */
public class StaticScreenEntry {

    private final Class<?> mActivityClass;
    private final boolean mFragment;

    public StaticScreenEntry(Class<?> screenClass, boolean fragment) {
        mActivityClass = screenClass;
        mFragment = fragment;
    }

    public Class<?> getActivityClass() {
        return mActivityClass;
    }

    public boolean isFragment() {
        return mFragment;
    }
}
