/*
 * Supplies UserModel instances to the Dagger object graph. attach asks the linker for the
 * rpcManager binding and for the members binding of the EventDispatcher supertype, and
 * getDependencies reports both bindings. get builds a UserModel from the resolved rpcManager, then
 * runs supertype member injection on it. attach must run before get or injectMembers, because both
 * binding fields stay null until then.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UserModel$$InjectAdapter extends Binding<UserModel> {
  private Binding<rpcManager> rpcManager;
  private Binding<EventDispatcher> supertype;

  public UserModel$$InjectAdapter() {
    super("com.fenvevo.merchant.Models.UserModel", "members/com.fenvevo.merchant.Models.UserModel",
        true, UserModel.class);
  }

  @SuppressWarnings({"unchecked","rawtypes"})
  @Override
  public void attach(Linker linker) {
    rpcManager = (Binding<rpcManager>)(Binding) linker.requestBinding("com.fenvevo.merchant.Network.rpcManager", UserModel.class, getClass().getClassLoader());
    supertype = (Binding<EventDispatcher>)(Binding) linker.requestBinding("members/com.fenvevo.merchant.legacyEvents.EventDispatcher", UserModel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(rpcManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UserModel get() {
    UserModel result = new UserModel(rpcManager.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserModel object) {
    supertype.injectMembers(object);
  }
}
