package com.fenvevo.merchant.presenter;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class MiuraSetupPresenter$$InjectAdapter
  extends b_2<MiuraSetupPresenter>
{
  private b_2<AdyenLibManager> mAdyenLibManager;
  private b_2<MiuraBTClassicDiscoveryController> mMiuraBTClassicDiscoveryController;
  private b_2<UserModel> mUserModel;
  
  public MiuraSetupPresenter$$InjectAdapter()
  {
    // The key string names the presenter's members binding by its fully qualified class name.
    super(null, "members/com.fenvevo.merchant.presenter.MiuraSetupPresenter", false, MiuraSetupPresenter.class);
  }
  
  @Override
  public final void attach(h linker)
  {
    this.mUserModel = (b_2<UserModel>) linker.a("com.fenvevo.merchant.Models.UserModel", MiuraSetupPresenter.class, getClass().getClassLoader());
    this.mAdyenLibManager = (b_2<AdyenLibManager>) linker.a("com.fenvevo.merchant.AdyenLibManager", MiuraSetupPresenter.class, getClass().getClassLoader());
    this.mMiuraBTClassicDiscoveryController = (b_2<MiuraBTClassicDiscoveryController>) linker.a("com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", MiuraSetupPresenter.class, getClass().getClassLoader());
  }
  
  @Override
  public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings)
  {
    // All three are member-injection dependencies; the presenter has none for its constructor.
    injectMembersBindings.add(this.mUserModel);
    injectMembersBindings.add(this.mAdyenLibManager);
    injectMembersBindings.add(this.mMiuraBTClassicDiscoveryController);
  }
  
  @Override
  public final void injectMembers(MiuraSetupPresenter presenter)
  {
    // Direct field assignment, so these presenter fields cannot be private.
    presenter.mUserModel = this.mUserModel.get();
    presenter.mAdyenLibManager = this.mAdyenLibManager.get();
    presenter.mMiuraBTClassicDiscoveryController = this.mMiuraBTClassicDiscoveryController.get();
  }
}
