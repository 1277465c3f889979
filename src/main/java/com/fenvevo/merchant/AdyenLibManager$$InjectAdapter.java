/*
 * Dagger binding for AdyenLibManager. attach looks up the AdyenCheckoutHelper binding from the
 * linker. get builds a manager with the no-argument constructor and then fills its helper field
 * through injectMembers, so the field is set only after the constructor has run.
 */
package com.fenvevo.merchant;

import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AdyenLibManager$$InjectAdapter extends Binding<AdyenLibManager>  {
  private Binding<AdyenCheckoutHelper> mAdyenCheckoutHelper;

  public AdyenLibManager$$InjectAdapter() {
    super("com.fenvevo.merchant.AdyenLibManager", "members/com.fenvevo.merchant.AdyenLibManager", true, AdyenLibManager.class);
  }

  @Override
  public final void attach(Linker linker) {
    mAdyenCheckoutHelper = (Binding<AdyenCheckoutHelper>)linker.requestBinding("com.fenvevo.merchant.helpers.AdyenCheckoutHelper", AdyenLibManager.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The helper is listed as a members-injection dependency, not a constructor one, because it is
    // assigned to a field after construction.
    injectMembersBindings.add(mAdyenCheckoutHelper);
  }

  @Override
  public final AdyenLibManager get() {
    AdyenLibManager result = new AdyenLibManager();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(AdyenLibManager object) {
    object.mAdyenCheckoutHelper = mAdyenCheckoutHelper.get();
  }
}
