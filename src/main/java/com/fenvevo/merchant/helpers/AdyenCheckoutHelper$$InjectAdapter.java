package com.fenvevo.merchant.helpers;

import dagger.internal.Binding;

/**
 * Kept by hand like the other inject adapters: AdyenCheckoutHelper has only its default
 * constructor, so the graph builds it through this binding, one instance for the graph.
 */
public final class AdyenCheckoutHelper$$InjectAdapter extends Binding<AdyenCheckoutHelper> {

  public AdyenCheckoutHelper$$InjectAdapter() {
    super("com.fenvevo.merchant.helpers.AdyenCheckoutHelper", "members/com.fenvevo.merchant.helpers.AdyenCheckoutHelper",
        true, AdyenCheckoutHelper.class);
  }

  @Override
  public AdyenCheckoutHelper get() {
    return new AdyenCheckoutHelper();
  }

  @Override
  public void injectMembers(AdyenCheckoutHelper object) {
  }
}
