/*
 * Sets the two @Inject fields of GoogleLocationServicesManager, the remote configuration and the
 * health tracker, by looking each type up in the given scope; the factory calls it right after
 * construction.
 */
package com.fenvevo.merchant.reader.location;

import analytics.RemoteConfiguration;

import toothpick.Scope;

import toothpick.MemberInjector;

/** Injector for [GoogleLocationServicesManager] instances created by Toothpick library.  */
@SuppressWarnings("unchecked")
public final class GoogleLocationServicesManager$$MemberInjector implements MemberInjector<GoogleLocationServicesManager> {

	@Override
	public final void inject(GoogleLocationServicesManager target, Scope scope) {
		target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);
		target.mLocationServicesHealthTracker = scope.getInstance(com.fenvevo.merchant.reader.location.LocationServicesHealthTracker.class);
	}

}
