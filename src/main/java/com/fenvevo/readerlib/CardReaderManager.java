package com.fenvevo.readerlib;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.model.BackendLogEvent;
import com.squareup.otto.Bus;

/**
 * The reader library's way to its host app: log events meant for the backend go out on the
 * host's bus, on the main thread. getInstance returns null before init.
 */
public class CardReaderManager {

    private static CardReaderManager sInstance;

    private final Bus mBus;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CardReaderManager(Bus bus) {
        mBus = bus;
    }

    public static synchronized void init(Bus bus) {
        sInstance = new CardReaderManager(bus);
    }

    public static synchronized CardReaderManager getInstance() {
        return sInstance;
    }

    public void logToBackend(final BackendLogEvent event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mBus.post(event);
            }
        });
    }
}
