/*
 * Toothpick module that answers requests for RemoteConfiguration, AnalyticsTracker and
 * CrashTracker with do-nothing stub classes. Each binding uses instancesInScope, so every
 * injection gets a new stub created inside the scope that installs this module.
 */
package com.fenvevo.base.analytics.di;

import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashTrackerStub;
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub;

import analytics.AnalyticsTracker;
import analytics.RemoteConfiguration;

import toothpick.config.Module;

public final class StubToothpickBaseAnalyticsModule extends Module {
    public StubToothpickBaseAnalyticsModule() {
        bind(RemoteConfiguration.class).to(RemoteConfigurationStub.class).instancesInScope();
        bind(AnalyticsTracker.class).to(AnalyticsTrackerStub.class).instancesInScope();
        bind(CrashTracker.class).to(CrashTrackerStub.class).instancesInScope();
    }
}
