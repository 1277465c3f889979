/*
 * Generated Toothpick factory for CrashTrackerStub. With no scope annotation it keeps the
 * requesting scope as the target, and createInstance builds a new stub on each call while ignoring
 * the scope argument.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Factory;
import toothpick.Scope;

// This code is generated. Do not modify!
public final class CrashTrackerStub$$Factory implements Factory<CrashTrackerStub> {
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
    public final CrashTrackerStub createInstance(final Scope scope) {
        return new CrashTrackerStub();
    }

}
