/*
 * Builds LocationServicesHealthTracker objects for Toothpick by resolving an AnalyticsTracker from
 * the given scope and passing it to the constructor. No member injector is applied and no scope
 * annotation is declared, so each call returns a new tracker with its own counter and window.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Scope;

import toothpick.Factory;

import analytics.AnalyticsTracker;

/** Factory of [LocationServicesHealthTracker] instances created by Toothpick library.  */
@SuppressWarnings("unchecked")
public final class LocationServicesHealthTracker$$Factory implements Factory<LocationServicesHealthTracker> {

	@Override
	@SuppressWarnings("unchecked")
	public final LocationServicesHealthTracker createInstance(Scope scope) {
		LocationServicesHealthTracker instance;
		Scope targetScope = getTargetScope(scope);
		instance = new LocationServicesHealthTracker(
			(AnalyticsTracker) targetScope.getInstance(AnalyticsTracker.class)
		);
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
