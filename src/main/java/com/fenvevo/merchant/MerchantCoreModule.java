package com.fenvevo.merchant;

import android.content.Context;

import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.tracking.EventTrackerStubImpl;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The module's single services: the rpc manager, the tracker, the card reader and the location.
 * Its adapter (MerchantCoreModule$$ModuleAdapter) is kept by hand like the inject adapters.
 */
@Module(library = true)
public class MerchantCoreModule {

    private final Context mContext;

    public MerchantCoreModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    rpcManager provideRpcManager() {
        return rpcManager.Instance();
    }

    @Provides
    @Singleton
    EventTracker provideEventTracker() {
        return new EventTrackerStubImpl();
    }

    @Provides
    @Singleton
    ReaderLibManager provideReaderLibManager() {
        return new ReaderLibManager();
    }

    @Provides
    @Singleton
    LocationManager provideLocationManager() {
        return new LocationManager(mContext);
    }
}
