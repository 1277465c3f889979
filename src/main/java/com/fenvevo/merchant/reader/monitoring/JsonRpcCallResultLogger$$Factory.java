/*
 * Creates JsonRpcCallResultLogger objects for Toothpick with the no-argument constructor. Nothing
 * is resolved from the scope and no members are injected, because the logger fetches its remote
 * configuration itself. Each call returns a new logger.
 */
package com.fenvevo.merchant.reader.monitoring;

import toothpick.Scope;

import toothpick.Factory;

/** Factory of [JsonRpcCallResultLogger] instances created by Toothpick library.  */
@SuppressWarnings("unchecked")
public final class JsonRpcCallResultLogger$$Factory implements Factory<JsonRpcCallResultLogger> {

	@Override
	@SuppressWarnings("unchecked")
	public final JsonRpcCallResultLogger createInstance(Scope scope) {
		JsonRpcCallResultLogger instance;
		instance = new JsonRpcCallResultLogger();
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
