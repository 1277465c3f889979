/*
 * Dagger member-injection adapter that fills the three injected fields of MiuraSetupPresenter. The
 * linker calls attach first to resolve a binding for each field by its class-name key.
 * getDependencies reports those bindings so the graph can check them. injectMembers then copies
 * each binding's current value into the presenter. injectMembers needs attach to have run first,
 * because the binding fields stay null until then.
 */
package com.fenvevo.merchant.presenter;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MiuraSetupPresenter$$InjectAdapter
  extends Binding<MiuraSetupPresenter>
{
  private Binding<AdyenLibManager> mAdyenLibManager;
  private Binding<MiuraBTClassicDiscoveryController> mMiuraBTClassicDiscoveryController;
  private Binding<UserModel> mUserModel;
  
  /**
   * A null provide key plus the "members/" key makes this a members-only binding, and the false
   * flag marks it as not a singleton.
   */
  public MiuraSetupPresenter$$InjectAdapter()
  {
    super(null, "members/com.fenvevo.merchant.presenter.MiuraSetupPresenter", false, MiuraSetupPresenter.class);
  }
  
  @Override
  public final void attach(Linker linker)
  {
    // Each request names MiuraSetupPresenter as the requiring class, and the adapter's own class
    // loader loads the key's type.
    this.mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel", MiuraSetupPresenter.class, getClass().getClassLoader());
    this.mAdyenLibManager = (Binding<AdyenLibManager>) linker.requestBinding("com.fenvevo.merchant.AdyenLibManager", MiuraSetupPresenter.class, getClass().getClassLoader());
    this.mMiuraBTClassicDiscoveryController = (Binding<MiuraBTClassicDiscoveryController>) linker.requestBinding("com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", MiuraSetupPresenter.class, getClass().getClassLoader());
  }
  
  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All three go into the members-injection set and none into the get set, because the adapter
    // only assigns fields and never constructs the presenter.
    injectMembersBindings.add(this.mUserModel);
    injectMembersBindings.add(this.mAdyenLibManager);
    injectMembersBindings.add(this.mMiuraBTClassicDiscoveryController);
  }
  
  @Override
  public final void injectMembers(MiuraSetupPresenter presenter)
  {
    // Assigning the presenter's fields directly relies on them being package-visible, since the
    // adapter sits in the same package.
    presenter.mUserModel = this.mUserModel.get();
    presenter.mAdyenLibManager = this.mAdyenLibManager.get();
    presenter.mMiuraBTClassicDiscoveryController = this.mMiuraBTClassicDiscoveryController.get();
  }
}
