/*
 * A Toothpick factory that builds an AndroidLocationManager from the platform LocationManager
 * found in the requesting scope. Both annotation flags are false, so every resolution creates a
 * new instance.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Factory;
import toothpick.Scope;

/** Factory of [AndroidLocationManager] instances created by Toothpick library.  */
@SuppressWarnings("unchecked")
public final class AndroidLocationManager$$Factory implements Factory<AndroidLocationManager> {

	@Override
	public final AndroidLocationManager createInstance(Scope scope) {
		Scope targetScope = getTargetScope(scope);
		return new AndroidLocationManager(
			(android.location.LocationManager) targetScope.getInstance(android.location.LocationManager.class)
		);
	}

	/**
	 * Returns the scope unchanged, so the platform LocationManager is looked up in the scope that
	 * asked.
	 */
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
