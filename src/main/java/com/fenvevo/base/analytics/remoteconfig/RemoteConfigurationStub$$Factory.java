/*
 * Generated Toothpick factory for RemoteConfigurationStub. It reports no scope annotation, so
 * getTargetScope hands back whatever scope asked, and createInstance calls the no-argument
 * constructor without resolving anything from that scope.
 */
package com.fenvevo.base.analytics.remoteconfig;

import toothpick.Factory;
import toothpick.Scope;

// This code is generated. Do not modify!
public final class RemoteConfigurationStub$$Factory implements Factory<RemoteConfigurationStub> {
    @Override
    public final boolean hasScopeAnnotation() {
        return false;
    }

    @Override
    public final boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

    @Override
    public final Scope getTargetScope(final Scope scope) {
        return scope;
    }

    @Override
    public final RemoteConfigurationStub createInstance(final Scope scope) {
        return new RemoteConfigurationStub();
    }

}
