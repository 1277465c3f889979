/*
 * Dagger runtime adapter that fills the four @Inject fields of CheckoutAPIDrivenPageActivity and
 * then hands the object to the injector for its SumUpBaseActivity superclass. The linker calls
 * attach() to resolve each binding by its key string, and getDependencies() reports the same
 * bindings back to it. After that, get() or injectMembers() can run. Every binding field is null
 * until attach() has run.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger member adapter for {@link CheckoutAPIDrivenPageActivity}.
 */
@SuppressWarnings("unchecked")
public final class CheckoutAPIDrivenPageActivity$$InjectAdapter extends Binding<CheckoutAPIDrivenPageActivity> {
  private Binding<EventTracker> mTracker;
  private Binding<LocationManager> mLocationManager;
  private Binding<ReaderLibManager> mReaderLibManager;
  private Binding<UserModel> mUserModel;
  /**
   * Members-only binding of the superclass, used to inject the fields declared on
   * SumUpBaseActivity.
   */
  private Binding<SumUpBaseActivity> supertype;

  public CheckoutAPIDrivenPageActivity$$InjectAdapter() {
    // Not a singleton (false flag), so get() creates a fresh activity object each time it is
    // called.
    super("com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity", "members/com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity", false, CheckoutAPIDrivenPageActivity.class);
  }

  @Override
  public final void attach(Linker linker) {
    mTracker = (Binding<EventTracker>) linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mLocationManager = (Binding<LocationManager>) linker.requestBinding("com.fenvevo.merchant.location.LocationManager", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mReaderLibManager = (Binding<ReaderLibManager>) linker.requestBinding("com.fenvevo.merchant.cardreader.ReaderLibManager", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader());
    // Requested under a "members/" key with the extra flags, so it supplies only field injection
    // for the superclass, never construction.
    supertype = (Binding<SumUpBaseActivity>) linker.requestBinding("members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity", CheckoutAPIDrivenPageActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five are registered as members-injection dependencies and none as get() dependencies,
    // because the no-argument constructor takes no injected values.
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mLocationManager);
    injectMembersBindings.add(mReaderLibManager);
    injectMembersBindings.add(mUserModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final CheckoutAPIDrivenPageActivity get() {
    // Uses the plain constructor and then injects, so the object returned here has all fields set,
    // including those of the superclass.
    CheckoutAPIDrivenPageActivity result = new CheckoutAPIDrivenPageActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(CheckoutAPIDrivenPageActivity object) {
    // Each get() asks its binding for a value at injection time. Whether a value is shared depends
    // on how that type is bound elsewhere.
    object.mTracker = mTracker.get();
    object.mLocationManager = mLocationManager.get();
    object.mReaderLibManager = mReaderLibManager.get();
    object.mUserModel = mUserModel.get();
    // Runs after the four subclass fields are set, so the superclass fields are filled last.
    supertype.injectMembers(object);
  }

}
