package com.fenvevo.merchant;

import android.content.Context;

import dagger.Module;

/**
 * Names the classes the graph injects (the screens, adapters, controllers and models that call
 * CoreState.inject or are fetched with CoreState.get). The list is in its adapter
 * (MerchantAppModule$$ModuleAdapter), kept by hand like the inject adapters, so this module does
 * not tie the graph's creation to every screen class.
 */
@Module(library = true, complete = false)
public class MerchantAppModule {

    private final Context mContext;

    public MerchantAppModule(Context context) {
        mContext = context;
    }

    @dagger.Provides
    @javax.inject.Singleton
    com.fenvevo.merchant.controllers.SpeedNegotiationController provideSpeedNegotiationController() {
        return new com.fenvevo.merchant.controllers.SpeedNegotiationController(mContext);
    }
}
