package com.fenvevo.merchant.controllers;

import dagger.internal.Binding;

/**
 * Kept by hand like the other inject adapters: MiuraBTClassicDiscoveryController has only its
 * default constructor, so the graph builds it through this binding.
 */
public final class MiuraBTClassicDiscoveryController$$InjectAdapter extends Binding<MiuraBTClassicDiscoveryController> {

  public MiuraBTClassicDiscoveryController$$InjectAdapter() {
    super("com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", "members/com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController",
        false, MiuraBTClassicDiscoveryController.class);
  }

  @Override
  public MiuraBTClassicDiscoveryController get() {
    return new MiuraBTClassicDiscoveryController();
  }

  @Override
  public void injectMembers(MiuraBTClassicDiscoveryController object) {
  }
}
