/*
 * Dagger binding that fills the three injected fields of SpeedNegotiationController. attach asks
 * the Linker for one binding per dependency, keyed by the fully qualified class name.
 * injectMembers then copies each binding's get() value into the matching controller field.
 * getDependencies reports the same three bindings as members-injection dependencies. attach must
 * run before injectMembers or getDependencies, because the binding fields stay null until then.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Provides injection information for {@link com.fenvevo.merchant.controllers.SpeedNegotiationController}.
 */
public final class SpeedNegotiationController$$InjectAdapter extends Binding<SpeedNegotiationController> {

  private Binding<ReaderLibManager> mReaderLibManager;
  private Binding<EventTracker> mTracker;
  private Binding<UserModel> mUserModel;

  /** Creates a new injection adapter. */
  public SpeedNegotiationController$$InjectAdapter() {
    // Only a members key is passed, with no provide key, so this binding injects fields of an
    // existing instance; false marks it as not a singleton.
    super(null, "members/com.fenvevo.merchant.controllers.SpeedNegotiationController", false, SpeedNegotiationController.class);
  }

  /** Attaches the dependencies of this adapter. */
  @Override
  public final void attach(Linker linker) {
    // Each request names the controller class as the one requiring the binding and resolves the
    // key with this adapter's class loader.
    mReaderLibManager = (Binding<ReaderLibManager>) linker.requestBinding("com.fenvevo.merchant.cardreader.ReaderLibManager", SpeedNegotiationController.class, getClass().getClassLoader());
    mTracker = (Binding<EventTracker>) linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker", SpeedNegotiationController.class, getClass().getClassLoader());
    mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel", SpeedNegotiationController.class, getClass().getClassLoader());
  }

  /**
   * Sets all injected dependencies of
   * {@link com.fenvevo.merchant.controllers.SpeedNegotiationController}.
   */
  @Override
  public final void injectMembers(SpeedNegotiationController object) {
    object.mReaderLibManager = mReaderLibManager.get();
    object.mTracker = mTracker.get();
    object.mUserModel = mUserModel.get();
  }

  /**
   * Adds this instance's attached dependencies to the set of members-injection bindings.
   */
  @Override
  public final void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mReaderLibManager);
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mUserModel);
  }

}
