package com.fenvevo.merchant.ui.Fragments;

import com.d.a.b.d_2;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

/**
 * Dagger binding that injects the members of ReceiptFragment.
 */
public final class ReceiptFragment$$InjectAdapter extends b_2<ReceiptFragment>
{
  private b_2<d_2> mImageLoader;
  private b_2<EventTracker> mTracker;
  private b_2<UserModel> mUserModel;
  private b_2<CheckoutFragment> supertype;

  public ReceiptFragment$$InjectAdapter()
  {
    super(
        "com.fenvevo.merchant.ui.Fragments.ReceiptFragment",
        "members/com.fenvevo.merchant.ui.Fragments.ReceiptFragment",
        false, // not a singleton.
        ReceiptFragment.class); // injected class.
  }

  // called by Dagger to fill in fields in the bindings.
  @Override
  public final void attach(h linker)
  {
    // Keys are looked up by string, so renaming or moving an injected type requires updating these
    // literals.
    mImageLoader = (b_2<d_2>) linker.a(
        "com.nostra13.universalimageloader.core.ImageLoader",
        ReceiptFragment.class,
        getClass().getClassLoader());

    mTracker = (b_2<EventTracker>) linker.a(
        "com.fenvevo.merchant.tracking.EventTracker",
        ReceiptFragment.class,
        getClass().getClassLoader());

    mUserModel = (b_2<UserModel>) linker.a(
        "com.fenvevo.merchant.Models.UserModel",
        ReceiptFragment.class,
        getClass().getClassLoader());

    supertype = (b_2<CheckoutFragment>) linker.a(
        "members/com.fenvevo.merchant.ui.Fragments.CheckoutFragment",
        ReceiptFragment.class,
        getClass().getClassLoader(),
        false,
        true);
  }

  // called by Dagger to pre-order dependencies.
  @Override
  public final void getDependencies(
      Set<b_2<?>> getBindings,
      Set<b_2<?>> injectMembersBindings)
  {
    // All four go into the members set, and none into the get set, because ReceiptFragment is
    // built with its no-argument constructor.
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mUserModel);
    injectMembersBindings.add(supertype);
  }

  // called by Dagger to satisfy this binding's dependencies.
  @Override
  public final ReceiptFragment get()
  {
    // The ReceiptFragment constructor also calls CoreState.Instance().inject(this) before these
    // fields are assigned.
    ReceiptFragment result = new ReceiptFragment();
    injectMembers(result);
    return result;
  }

  // called by Dagger to inject declared fields
  @Override
  public final void injectMembers(ReceiptFragment object)
  {
    object.mImageLoader = mImageLoader.get();
    object.mTracker = mTracker.get();
    object.mUserModel = mUserModel.get();

    // Members injection on supertype.
    supertype.injectMembers(object);
  }
}
