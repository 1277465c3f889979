/*
 * Performs Dagger field injection for TxFailedFragment. attach resolves bindings for the image
 * loader, the user model and the CheckoutFragment members, and getDependencies reports all three.
 * injectMembers copies the two values into the fragment's fields, then hands the object to the
 * supertype binding so inherited fields are filled too. attach must run before get or
 * injectMembers, because both read the bindings it sets.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.Models.UserModel;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of {@link TxFailedFragment}.
 */
public final class TxFailedFragment$$InjectAdapter extends Binding<TxFailedFragment> {
  private Binding<ImageLoader> mImageLoader;
  private Binding<UserModel> mUserModel;
  private Binding<CheckoutFragment> supertype;

  public TxFailedFragment$$InjectAdapter() {
    // The first key names the provided type and the second its members injection; false marks the
    // binding as not a singleton.
    super("com.fenvevo.merchant.ui.Fragments.TxFailedFragment", "members/com.fenvevo.merchant.ui.Fragments.TxFailedFragment", false, TxFailedFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", TxFailedFragment.class, getClass().getClassLoader());
    mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel", TxFailedFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key with the two extra flags, so its injected
    // fields are handled by CheckoutFragment's own binding rather than repeated here.
    supertype = (Binding<CheckoutFragment>) linker.requestBinding("members/com.fenvevo.merchant.ui.Fragments.CheckoutFragment", TxFailedFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectableBindings) {
    injectableBindings.add(mImageLoader);
    injectableBindings.add(mUserModel);
    injectableBindings.add(supertype);
  }

  @Override
  public final TxFailedFragment get() {
    // The no-argument constructor also calls CoreState to inject, so the fields are assigned again
    // here by injectMembers.
    TxFailedFragment result = new TxFailedFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(TxFailedFragment object) {
    object.mImageLoader = mImageLoader.get();
    object.mUserModel = mUserModel.get();
    supertype.injectMembers(object);
  }

}
