package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class UserModel$$InjectAdapter extends b_2<UserModel> {
  private b_2<rpcManager> rpcManager;
  private b_2<EventDispatcher> supertype;

  public UserModel$$InjectAdapter() {
    super("com.fenvevo.merchant.Models.UserModel", "members/com.fenvevo.merchant.Models.UserModel",
        false, UserModel.class);
  }

  @SuppressWarnings({"unchecked","rawtypes"})
  @Override
  public void attach(h linker) {
    // attach must run before get(), otherwise rpcManager is still null when get() reads it.
    rpcManager = (b_2<rpcManager>)(b_2) linker.a("com.fenvevo.merchant.Network.rpcManager", UserModel.class, getClass().getClassLoader());
    supertype = (b_2<EventDispatcher>)(b_2) linker.a("members/com.fenvevo.merchant.legacyEvents.EventDispatcher", UserModel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
    getBindings.add(rpcManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UserModel get() {
    // Each call builds a new UserModel, and its constructor registers listeners under a new key.
    UserModel result = new UserModel(rpcManager.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserModel object) {
    // Only the EventDispatcher members are injected; UserModel's own dependency arrives through
    // its constructor.
    supertype.injectMembers(object);
  }
}
