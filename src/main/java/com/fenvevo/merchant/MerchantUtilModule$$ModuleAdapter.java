/*
 * Registers MerchantUtilModule's one provider with the Dagger 1 runtime. getBindings contributes a
 * binding keyed by the ImageLoader class name, and that binding calls back into the module
 * instance whenever get is asked. The constructor passes empty inject, static-injection and
 * include lists, so the adapter only supplies this one binding.
 */
package com.fenvevo.merchant;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MerchantUtilModule$$ModuleAdapter extends ModuleAdapter<MerchantUtilModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MerchantUtilModule$$ModuleAdapter() {
    // The false and two true flags mark the module as not overriding, complete and a library,
    // which matches @Module(library = true) on MerchantUtilModule.
    super(MerchantUtilModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, MerchantUtilModule module) {
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
  }

  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader> implements Provider<ImageLoader> {
    private final MerchantUtilModule module;

    public ProvideImageLoaderProvidesAdapter(MerchantUtilModule module) {
      // The key must be the same string getBindings registers under; IS_SINGLETON mirrors the
      // @Singleton on provideImageLoader.
      super("com.nostra13.universalimageloader.core.ImageLoader", IS_SINGLETON, "com.fenvevo.merchant.MerchantUtilModule", "provideImageLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ImageLoader get() {
      // Delegates to the module, which hands back ImageLoader's shared instance.
      return module.provideImageLoader();
    }
  }
}
