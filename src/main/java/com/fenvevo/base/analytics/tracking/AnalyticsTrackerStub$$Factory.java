/*
 * Generated Toothpick factory for AnalyticsTrackerStub. It declares no scope annotation, returns
 * the requesting scope as the target, and creates a fresh stub per call without reading the scope.
 */
package com.fenvevo.base.analytics.tracking;

import toothpick.Factory;
import toothpick.Scope;

// This code is generated. Do not modify!
public final class AnalyticsTrackerStub$$Factory implements Factory<AnalyticsTrackerStub> {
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
    public final AnalyticsTrackerStub createInstance(final Scope scope) {
        return new AnalyticsTrackerStub();
    }

}
