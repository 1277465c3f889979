/*
 * Dagger binding that builds a LoginActivity and fills its four injected fields. attach must run
 * first: it asks the Linker for each dependency's binding by key. getDependencies then reports
 * them as members-injection dependencies. injectMembers, which get also uses, copies each
 * binding's value into the activity's package-visible fields.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity>
{
  private Binding<LocationManager> mLocationManager;
  private Binding<EventTracker> mTracker;
  private Binding<AdyenLibManager> mAdyenLibManager;
  private Binding<UserModel> mUserModel;

  public LoginActivity$$InjectAdapter()
  {
    // The provide key and members key both name LoginActivity, and false marks the binding as
    // non-singleton, so each get() builds a new activity.
    super("com.fenvevo.merchant.ui.Activities.LoginActivity", "members/com.fenvevo.merchant.ui.Activities.LoginActivity", false, LoginActivity.class);
  }
  
  public final void attach(Linker linker)
  {
    // Keys are fully qualified class names; LoginActivity.class is given as the requester and this
    // adapter's class loader resolves the types.
    this.mLocationManager = ((Binding<LocationManager>)linker.requestBinding("com.fenvevo.merchant.location.LocationManager", LoginActivity.class, getClass().getClassLoader()));
    this.mTracker = ((Binding<EventTracker>)linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker", LoginActivity.class, getClass().getClassLoader()));
    this.mAdyenLibManager = ((Binding<AdyenLibManager>)linker.requestBinding("com.fenvevo.merchant.AdyenLibManager", LoginActivity.class, getClass().getClassLoader()));
    this.mUserModel = ((Binding<UserModel>)linker.requestBinding("com.fenvevo.merchant.Models.UserModel", LoginActivity.class, getClass().getClassLoader()));
  }
  
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.mLocationManager);
    injectMembersBindings.add(this.mTracker);
    injectMembersBindings.add(this.mAdyenLibManager);
    injectMembersBindings.add(this.mUserModel);
  }
  
  public final LoginActivity get()
  {
    LoginActivity activity = new LoginActivity();
    injectMembers(activity);
    return activity;
  }
  
  public final void injectMembers(LoginActivity activity)
  {
    // The binding fields stay null until attach has run, so this must come after linking.
    activity.mLocationManager = this.mLocationManager.get();
    activity.mTracker = this.mTracker.get();
    activity.mAdyenLibManager = this.mAdyenLibManager.get();
    activity.mUserModel = this.mUserModel.get();
  }
}
