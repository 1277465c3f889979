package com.fenvevo.merchant.reader.cardreader;

import android.content.Context;

/**
 * The reader module's card reader manager: one per process, made on first use.
 */
public class ReaderCoreManager {

    private static ReaderCoreManager sInstance;

    private final Context mContext;

    private ReaderCoreManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ReaderCoreManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderCoreManager(context);
        }
        return sInstance;
    }
}
