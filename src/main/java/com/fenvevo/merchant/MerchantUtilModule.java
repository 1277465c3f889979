package com.fenvevo.merchant;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Utilities the screens inject: the image loader CoreState configures. Its adapter
 * (MerchantUtilModule$$ModuleAdapter) is kept by hand like the inject adapters.
 */
@Module(library = true)
public class MerchantUtilModule {

    private final Context mContext;

    public MerchantUtilModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        return ImageLoader.getInstance();
    }
}
