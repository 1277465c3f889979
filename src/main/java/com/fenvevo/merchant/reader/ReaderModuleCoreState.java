package com.fenvevo.merchant.reader;

import android.content.Context;

import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.merchant.CoreState;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import toothpick.Scope;
import toothpick.Toothpick;

/**
 * The reader module's state, the Toothpick twin of CoreState: its scope (the bindings of
 * ToothpickReaderModuleCoreModule and the analytics module), its event bus and the server
 * addresses it reads. Instance() and getBus() return null until init() has run.
 */
public class ReaderModuleCoreState {

    private static ReaderModuleCoreState sInstance;
    private static Bus sBus;

    private final Scope mScope;

    public static void init(Context context) {
        new ReaderModuleCoreState(context);
    }

    private ReaderModuleCoreState(Context context) {
        // Set first: the module's providers call Instance() when they run.
        sInstance = this;
        // Reader callbacks come from their own threads.
        sBus = new Bus(ThreadEnforcer.ANY);
        // A scope left by an earlier init (an earlier application object) is replaced.
        Toothpick.closeScope(ReaderModuleCoreState.class);
        mScope = Toothpick.openScope(ReaderModuleCoreState.class);
        mScope.installModules(
                new ToothpickReaderModuleCoreModule(context.getApplicationContext()),
                new StubToothpickBaseAnalyticsModule());
    }

    public static ReaderModuleCoreState Instance() {
        return sInstance;
    }

    public static Bus getBus() {
        return sBus;
    }

    public <T> T get(Class<T> clazz) {
        return mScope.getInstance(clazz);
    }

    public void inject(Object object) {
        Toothpick.inject(object, mScope);
    }

    /** The same payment server (triangle) address as the payment module's CoreState. */
    public static String getApiTriangleUrl() {
        return CoreState.getApiTriangleUrl();
    }

    /** The receipts service, a path under the payment server. */
    public static String getReceiptsUrl() {
        return getApiTriangleUrl() + "receipts/";
    }
}
