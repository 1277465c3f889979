/*
 * Supplies ReceiptFragment instances with an image loader, an event tracker and a user model.
 * attach resolves a binding for each by key, and getDependencies reports those bindings together
 * with the CheckoutFragment members binding. get or injectMembers then copies each current value
 * into the fragment's fields and passes the same object to the parent-class binding. attach has to
 * run before injection, because the binding fields stay null until it does.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of ReceiptFragment.
 */
public final class ReceiptFragment$$InjectAdapter extends Binding<ReceiptFragment>
{
  private Binding<ImageLoader> mImageLoader;
  private Binding<EventTracker> mTracker;
  private Binding<UserModel> mUserModel;
  /**
   * Members binding for the parent class, keyed with the members/ prefix, so fields declared on
   * CheckoutFragment are filled after this class's own.
   */
  private Binding<CheckoutFragment> supertype;

  public ReceiptFragment$$InjectAdapter()
  {
    // The first key is the provision key and the second the members-injection key; both name
    // ReceiptFragment.
    super(
        "com.fenvevo.merchant.ui.Fragments.ReceiptFragment",
        "members/com.fenvevo.merchant.ui.Fragments.ReceiptFragment",
        false, // not a singleton.
        ReceiptFragment.class); // injected class.
  }

  // called by Dagger to fill in fields in the bindings.
  @Override
  public final void attach(Linker linker)
  {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding(
        "com.nostra13.universalimageloader.core.ImageLoader",
        ReceiptFragment.class,
        getClass().getClassLoader());

    mTracker = (Binding<EventTracker>) linker.requestBinding(
        "com.fenvevo.merchant.tracking.EventTracker",
        ReceiptFragment.class,
        getClass().getClassLoader());

    mUserModel = (Binding<UserModel>) linker.requestBinding(
        "com.fenvevo.merchant.Models.UserModel",
        ReceiptFragment.class,
        getClass().getClassLoader());

    // The trailing false and true are the Linker's mustHaveInjections and library flags for this
    // parent-class request.
    supertype = (Binding<CheckoutFragment>) linker.requestBinding(
        "members/com.fenvevo.merchant.ui.Fragments.CheckoutFragment",
        ReceiptFragment.class,
        getClass().getClassLoader(),
        false,
        true);
  }

  // called by Dagger to pre-order dependencies.
  @Override
  public final void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings)
  {
    // All four go into the members set and none into getBindings, since nothing is passed to a
    // constructor.
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mUserModel);
    injectMembersBindings.add(supertype);
  }

  // called by Dagger to satisfy this binding's dependencies.
  @Override
  public final ReceiptFragment get()
  {
    ReceiptFragment result = new ReceiptFragment();
    injectMembers(result);
    return result;
  }

  // called by Dagger to inject declared fields
  @Override
  public final void injectMembers(ReceiptFragment object)
  {
    // get() is asked on every injection, so whether fragments share an instance depends on the
    // scope of each binding.
    object.mImageLoader = mImageLoader.get();
    object.mTracker = mTracker.get();
    object.mUserModel = mUserModel.get();

    // Members injection on supertype.
    supertype.injectMembers(object);
  }
}
