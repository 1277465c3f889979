package com.fenvevo.merchant.ui.Fragments;

import com.d.a.b.d_2;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

/**
 * Injects SignatureFragment's own fields, then CheckoutFragment's through supertype.
 */
public final class SignatureFragment$$InjectAdapter extends b_2<SignatureFragment> {

  private b_2<AdyenLibManager> mAdyenLibManager;

  private b_2<ReaderLibManager> mReaderLibManager;

  private b_2<d_2> mImageLoader;

  private b_2<EventTracker> mTracker;

  private b_2<UserModel> mUserModel;

  private b_2<CheckoutFragment> supertype;

  public SignatureFragment$$InjectAdapter() {
    super("com.fenvevo.merchant.ui.Fragments.SignatureFragment",
        "members/com.fenvevo.merchant.ui.Fragments.SignatureFragment", false,
        SignatureFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(h linker) {
    mReaderLibManager = (b_2<ReaderLibManager>) linker.a(
        "com.fenvevo.merchant.cardreader.ReaderLibManager", SignatureFragment.class,
        getClass().getClassLoader());
    mImageLoader =
        (b_2<d_2>) linker.a("com.nostra13.universalimageloader.core.ImageLoader",
            SignatureFragment.class, getClass().getClassLoader());
    mAdyenLibManager = (b_2<AdyenLibManager>) linker.a("com.fenvevo.merchant.AdyenLibManager",
        SignatureFragment.class, getClass().getClassLoader());
    mTracker = (b_2<EventTracker>) linker.a("com.fenvevo.merchant.tracking.EventTracker",
        SignatureFragment.class, getClass().getClassLoader());
    mUserModel = (b_2<UserModel>) linker.a("com.fenvevo.merchant.Models.UserModel",
        SignatureFragment.class, getClass().getClassLoader());
    // The "members/" key injects the superclass fields only. It does not build a CheckoutFragment.
    supertype =
        (b_2<CheckoutFragment>) linker.a("members/com.fenvevo.merchant.ui.Fragments.CheckoutFragment",
            SignatureFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<b_2<?>> get, Set<b_2<?>> injectMembers) {
    // Everything goes into injectMembers and nothing into get, because the fragment is
    // field-injected and its constructor takes no arguments.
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
    // Subclass fields are set first, then the superclass fields.
    supertype.injectMembers(object);
  }
}
