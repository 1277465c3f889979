/*
 * Field injection for LoadSumUpPaymentSettingsActivity under Dagger's runtime Binding API.
 * attach() must run first, because it fills both binding fields that injectMembers() later reads.
 * injectMembers() sets the user model on the activity and then passes the same object to the
 * SumUpBaseActivity members binding.
 */
package com.fenvevo.merchant.api;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.ui.Activities.SumUpBaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger member adapter for {@link LoadSumUpPaymentSettingsActivity}.
 */
@SuppressWarnings("unchecked")
public final class LoadSumUpPaymentSettingsActivity$$InjectAdapter extends Binding<LoadSumUpPaymentSettingsActivity> {
  private Binding<UserModel> mUserModel;
  private Binding<SumUpBaseActivity> supertype;

  public LoadSumUpPaymentSettingsActivity$$InjectAdapter() {
    // The provide key and the "members/" key both name the activity class, and the false flag
    // makes the binding non-singleton, so each get() builds a new instance.
    super("com.fenvevo.merchant.api.LoadSumUpPaymentSettingsActivity", "members/com.fenvevo.merchant.api.LoadSumUpPaymentSettingsActivity", false, LoadSumUpPaymentSettingsActivity.class);
  }

  @Override
  public final void attach(Linker linker) {
    mUserModel = (Binding<UserModel>) linker.requestBinding("com.fenvevo.merchant.Models.UserModel", LoadSumUpPaymentSettingsActivity.class, getClass().getClassLoader());
    // The "members/" key with the extra flags asks only for the superclass's field injector, not
    // for a way to construct it.
    supertype = (Binding<SumUpBaseActivity>) linker.requestBinding("members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity", LoadSumUpPaymentSettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings count only as members-injection dependencies, because this adapter builds
    // nothing through injected constructor arguments.
    injectMembersBindings.add(mUserModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public final LoadSumUpPaymentSettingsActivity get() {
    LoadSumUpPaymentSettingsActivity result = new LoadSumUpPaymentSettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public final void injectMembers(LoadSumUpPaymentSettingsActivity object) {
    object.mUserModel = mUserModel.get();
    // The subclass field is set first, and the superclass's injected fields are filled afterwards
    // on the same object.
    supertype.injectMembers(object);
  }

}
