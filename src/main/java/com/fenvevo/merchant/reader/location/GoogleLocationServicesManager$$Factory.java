/*
 * Builds GoogleLocationServicesManager objects for Toothpick. createInstance resolves a
 * SettingsClient and a FusedLocationProviderClient from the given scope and passes them to the
 * constructor. It then fills the remaining injected fields through the member injector. No scope
 * annotation is declared, so each call returns a new instance.
 */
package com.fenvevo.merchant.reader.location;

import com.google.android.gms.location.FusedLocationProviderClient;

import toothpick.Scope;

import toothpick.Factory;
import toothpick.MemberInjector;

import com.google.android.gms.location.SettingsClient;

/** Factory of [GoogleLocationServicesManager] instances created by Toothpick library.  */
@SuppressWarnings("unchecked")
public final class GoogleLocationServicesManager$$Factory implements Factory<GoogleLocationServicesManager> {
	/**
	 * One member injector is kept per factory and reused for every instance it creates.
	 */
	private MemberInjector<GoogleLocationServicesManager> memberInjector = new GoogleLocationServicesManager$$MemberInjector();

	@Override
	@SuppressWarnings("unchecked")
	public final GoogleLocationServicesManager createInstance(Scope scope) {
		GoogleLocationServicesManager instance;
		// The target scope is the passed scope unchanged, as getTargetScope shows, so all lookups
		// use the caller's scope.
		Scope targetScope = getTargetScope(scope);
		instance = new GoogleLocationServicesManager(
			(SettingsClient) targetScope.getInstance(SettingsClient.class),
			(FusedLocationProviderClient) targetScope.getInstance(FusedLocationProviderClient.class)
		);
		// Field injection happens only after the constructor has returned.
		memberInjector.inject(instance, targetScope);
		return instance;
	}

	@Override
	public final Scope getTargetScope(Scope scope) {
		return scope;
	}

	@Override
	public final boolean hasScopeAnnotation() {
		return false;
	}

	@Override
	public final boolean hasProvidesSingletonInScopeAnnotation() {
		return false;
	}

}
