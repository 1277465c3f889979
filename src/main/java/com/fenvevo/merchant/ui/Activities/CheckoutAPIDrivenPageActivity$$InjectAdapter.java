package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

/**
 * Dagger member adapter for {@link CheckoutAPIDrivenPageActivity}.
 */
@SuppressWarnings("unchecked")
public final class CheckoutAPIDrivenPageActivity$$InjectAdapter extends b_2<CheckoutAPIDrivenPageActivity> {
  /**
   * Every dependency goes into injectMembersBindings and none into getBindings. get() uses the
   * no-argument constructor, so construction needs nothing.
   */
  private b_2<EventTracker> mTracker;
  private b_2<LocationManager> mLocationManager;
  private b_2<ReaderLibManager> mReaderLibManager;
  private b_2<UserModel> mUserModel;
  private b_2<SumUpBaseActivity> supertype;

  public CheckoutAPIDrivenPageActivity$$InjectAdapter() {
    super("com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity", "members/com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity", false, CheckoutAPIDrivenPageActivity.class);
  }

  @Override
  public final void attach(h linker) {
    mTracker = (b_2<EventTracker>) linker.a("com.fenvevo.merchant.tracking.EventTracker", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mLocationManager = (b_2<LocationManager>) linker.a("com.fenvevo.merchant.location.LocationManager", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mReaderLibManager = (b_2<ReaderLibManager>) linker.a("com.fenvevo.merchant.cardreader.ReaderLibManager", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mUserModel = (b_2<UserModel>) linker.a("com.fenvevo.merchant.Models.UserModel", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    // The "members/" key stands for the superclass's own fields. The four plain keys above stand
    // for the injected values.
    supertype = (b_2<SumUpBaseActivity>) linker.a("members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mLocationManager);
    injectMembersBindings.add(mReaderLibManager);
    injectMembersBindings.add(mUserModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final CheckoutAPIDrivenPageActivity get() {
    CheckoutAPIDrivenPageActivity result = new CheckoutAPIDrivenPageActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(CheckoutAPIDrivenPageActivity object) {
    // All four fields of this class are set before the superclass's members are injected.
    // onSafeCreate relies on mUserModel being set once injection returns.
    object.mTracker = mTracker.get();
    object.mLocationManager = mLocationManager.get();
    object.mReaderLibManager = mReaderLibManager.get();
    object.mUserModel = mUserModel.get();
    supertype.injectMembers(object);
  }

}
