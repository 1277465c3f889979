package com.fenvevo.merchant;

import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

/**
 * Injection binding for AdyenLibManager. The only injected member is mAdyenCheckoutHelper.
 */
public final class AdyenLibManager$$InjectAdapter extends b_2<AdyenLibManager>  {
  private b_2<AdyenCheckoutHelper> mAdyenCheckoutHelper;

  public AdyenLibManager$$InjectAdapter() {
    super("com.fenvevo.merchant.AdyenLibManager", "members/com.fenvevo.merchant.AdyenLibManager", false, AdyenLibManager.class);
  }

  @Override
  public final void attach(h linker) {
    mAdyenCheckoutHelper = (b_2<AdyenCheckoutHelper>)linker.a("com.fenvevo.merchant.helpers.AdyenCheckoutHelper", AdyenLibManager.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
    injectMembersBindings.add(mAdyenCheckoutHelper);
  }

  @Override
  public final AdyenLibManager get() {
    AdyenLibManager result = new AdyenLibManager();
    // The helper is assigned after the constructor returns, so the constructor body cannot rely on
    // it from this path.
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(AdyenLibManager object) {
    object.mAdyenCheckoutHelper = mAdyenCheckoutHelper.get();
  }
}
