/*
 * Supplies Dagger with a binding that builds and fills SignatureFragment. attach asks the linker
 * for bindings of the five field types and for CheckoutFragment's members binding. getDependencies
 * reports all six as members-injection dependencies. injectMembers copies each binding's value
 * into the matching fragment field, then hands the object to the superclass binding. attach has to
 * run before get or injectMembers, because the binding fields stay null until then.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignatureFragment$$InjectAdapter extends Binding<SignatureFragment> {

  private Binding<AdyenLibManager> mAdyenLibManager;

  private Binding<ReaderLibManager> mReaderLibManager;

  private Binding<ImageLoader> mImageLoader;

  private Binding<EventTracker> mTracker;

  private Binding<UserModel> mUserModel;

  private Binding<CheckoutFragment> supertype;

  public SignatureFragment$$InjectAdapter() {
    // Registers the plain key and the members/ key for the fragment. The false argument marks the
    // binding as not a singleton, so each get call builds a new fragment.
    super("com.fenvevo.merchant.ui.Fragments.SignatureFragment",
        "members/com.fenvevo.merchant.ui.Fragments.SignatureFragment", false,
        SignatureFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    mReaderLibManager = (Binding<ReaderLibManager>) linker.requestBinding(
        "com.fenvevo.merchant.cardreader.ReaderLibManager", SignatureFragment.class,
        getClass().getClassLoader());
    mImageLoader =
        (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader",
            SignatureFragment.class, getClass().getClassLoader());
    mAdyenLibManager = (Binding<AdyenLibManager>) linker.requestBinding("com.fenvevo.merchant.AdyenLibManager",
        SignatureFragment.class, getClass().getClassLoader());
    mTracker = (Binding<EventTracker>) linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker",
        SignatureFragment.class, getClass().getClassLoader());
    mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel",
        SignatureFragment.class, getClass().getClassLoader());
    // The members/ key asks only for field injection into CheckoutFragment, not for a provider.
    // The last two arguments say the binding need not have injectable members and that it is a
    // library binding.
    supertype =
        (Binding<CheckoutFragment>) linker.requestBinding("members/com.fenvevo.merchant.ui.Fragments.CheckoutFragment",
            SignatureFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(mReaderLibManager);
    injectMembers.add(mImageLoader);
    injectMembers.add(mAdyenLibManager);
    injectMembers.add(mTracker);
    injectMembers.add(mUserModel);
    injectMembers.add(supertype);
  }

  @Override
  public final SignatureFragment get() {
    SignatureFragment result = new SignatureFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(SignatureFragment object) {
    object.mReaderLibManager = mReaderLibManager.get();
    object.mImageLoader = mImageLoader.get();
    object.mAdyenLibManager = mAdyenLibManager.get();
    object.mTracker = mTracker.get();
    object.mUserModel = mUserModel.get();
    // Runs last, so the fields declared in CheckoutFragment are filled on the same object after
    // this class's own fields.
    supertype.injectMembers(object);
  }
}
