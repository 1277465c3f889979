/*
 * Generated Toothpick factory for CrashlyticsHelper. No scope annotation is reported, so the
 * requesting scope stays the target, and each createInstance call returns a new helper built by
 * its no-argument constructor.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Factory;
import toothpick.Scope;

// This code is generated. Do not modify!
public final class CrashlyticsHelper$$Factory implements Factory<CrashlyticsHelper> {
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
    public final CrashlyticsHelper createInstance(final Scope scope) {
        return new CrashlyticsHelper();
    }

}
