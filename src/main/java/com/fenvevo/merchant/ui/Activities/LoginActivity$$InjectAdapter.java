package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class LoginActivity$$InjectAdapter extends b_2<LoginActivity>
{
  private b_2<LocationManager> mLocationManager;
  private b_2<EventTracker> mTracker;
  private b_2<AdyenLibManager> mAdyenLibManager;
  private b_2<UserModel> mUserModel;

  public LoginActivity$$InjectAdapter()
  {
    super("com.fenvevo.merchant.ui.Activities.LoginActivity", "members/com.fenvevo.merchant.ui.Activities.LoginActivity", false, LoginActivity.class);
  }
  
  /**
   * Looks up each dependency by fully qualified type name, with LoginActivity as the requester.
   * Renaming or moving one of these types needs the matching string changed.
   */
  public final void attach(h linker)
  {
    this.mLocationManager = ((b_2<LocationManager>)linker.a("com.fenvevo.merchant.location.LocationManager", LoginActivity.class, getClass().getClassLoader()));
    this.mTracker = ((b_2<EventTracker>)linker.a("com.fenvevo.merchant.tracking.EventTracker", LoginActivity.class, getClass().getClassLoader()));
    this.mAdyenLibManager = ((b_2<AdyenLibManager>)linker.a("com.fenvevo.merchant.AdyenLibManager", LoginActivity.class, getClass().getClassLoader()));
    this.mUserModel = ((b_2<UserModel>)linker.a("com.fenvevo.merchant.Models.UserModel", LoginActivity.class, getClass().getClassLoader()));
  }
  
  /**
   * All four are member dependencies; none are constructor arguments.
   */
  public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.mLocationManager);
    injectMembersBindings.add(this.mTracker);
    injectMembersBindings.add(this.mAdyenLibManager);
    injectMembersBindings.add(this.mUserModel);
  }
  
  /**
   * Uses the no-argument constructor, then sets the fields, so they are set even before onCreate.
   */
  public final LoginActivity get()
  {
    LoginActivity activity = new LoginActivity();
    injectMembers(activity);
    return activity;
  }
  
  public final void injectMembers(LoginActivity activity)
  {
    activity.mLocationManager = this.mLocationManager.get();
    activity.mTracker = this.mTracker.get();
    activity.mAdyenLibManager = this.mAdyenLibManager.get();
    activity.mUserModel = this.mUserModel.get();
  }
}
