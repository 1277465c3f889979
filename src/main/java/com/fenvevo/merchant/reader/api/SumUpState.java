package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

/**
 * The payment module's entry point for the host app: init, called once at application start,
 * sets up the module's state (CoreState: DI graph, bus, image loader, server addresses) and the
 * reader module's (ReaderModuleCoreState: its Toothpick scope and bus).
 */
public final class SumUpState {

    private SumUpState() {
    }

    public static void init(Context context) {
        CoreState.init(context);
        ReaderModuleCoreState.init(context);
    }
}
