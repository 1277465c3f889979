/*
 * Describes MerchantCoreModule to the Dagger 1 runtime: it declares no injection targets and
 * contributes four provided types, rpcManager, EventTracker, ReaderLibManager and LocationManager.
 * Each adapter is a singleton binding whose get calls the matching provide method on the module
 * instance, so the graph asks the module once per type and hands the same object to every
 * dependent.
 */
package com.fenvevo.merchant;

import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MerchantCoreModule$$ModuleAdapter extends ModuleAdapter<MerchantCoreModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MerchantCoreModule$$ModuleAdapter() {
    // Unlike MerchantAppModule's adapter, complete is true here, so each dependency of these four
    // bindings has to be met within this module; library is true in both.
    super(MerchantCoreModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, MerchantCoreModule module) {
    // Each key is the provided type's fully qualified name spelled exactly as declared, package
    // Network and class rpcManager included; a mismatched string leaves that type without a
    // binding.
    bindings.contributeProvidesBinding("com.fenvevo.merchant.Network.rpcManager", new ProvideRpcManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.fenvevo.merchant.tracking.EventTracker", new ProvideEventTrackerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.fenvevo.merchant.cardreader.ReaderLibManager", new ProvideReaderLibManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.fenvevo.merchant.location.LocationManager", new ProvideLocationManagerProvidesAdapter(module));
  }

  public static final class ProvideRpcManagerProvidesAdapter extends ProvidesBinding<rpcManager> implements Provider<rpcManager> {
    private final MerchantCoreModule module;

    public ProvideRpcManagerProvidesAdapter(MerchantCoreModule module) {
      // The last two strings name the module and the provide method that backs this binding.
      super("com.fenvevo.merchant.Network.rpcManager", IS_SINGLETON, "com.fenvevo.merchant.MerchantCoreModule", "provideRpcManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public rpcManager get() {
      // Delegates construction to the module; with IS_SINGLETON the graph calls this at most once.
      return module.provideRpcManager();
    }
  }

  public static final class ProvideEventTrackerProvidesAdapter extends ProvidesBinding<EventTracker> implements Provider<EventTracker> {
    private final MerchantCoreModule module;

    public ProvideEventTrackerProvidesAdapter(MerchantCoreModule module) {
      super("com.fenvevo.merchant.tracking.EventTracker", IS_SINGLETON, "com.fenvevo.merchant.MerchantCoreModule", "provideEventTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EventTracker get() {
      return module.provideEventTracker();
    }
  }

  public static final class ProvideReaderLibManagerProvidesAdapter extends ProvidesBinding<ReaderLibManager> implements Provider<ReaderLibManager> {
    private final MerchantCoreModule module;

    public ProvideReaderLibManagerProvidesAdapter(MerchantCoreModule module) {
      super("com.fenvevo.merchant.cardreader.ReaderLibManager", IS_SINGLETON, "com.fenvevo.merchant.MerchantCoreModule", "provideReaderLibManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ReaderLibManager get() {
      // ReaderLibManager is also in MerchantAppModule's INJECTS; instances found by this key come
      // from provideReaderLibManager.
      return module.provideReaderLibManager();
    }
  }

  public static final class ProvideLocationManagerProvidesAdapter extends ProvidesBinding<LocationManager> implements Provider<LocationManager> {
    private final MerchantCoreModule module;

    public ProvideLocationManagerProvidesAdapter(MerchantCoreModule module) {
      super("com.fenvevo.merchant.location.LocationManager", IS_SINGLETON, "com.fenvevo.merchant.MerchantCoreModule", "provideLocationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LocationManager get() {
      // Adding a provider to MerchantCoreModule needs another adapter like this one and a matching
      // contributeProvidesBinding line in getBindings.
      return module.provideLocationManager();
    }
  }
}
