package com.fenvevo.base.analytics.remoteconfig;

import analytics.RemoteConfiguration;

import featureconfig.RemoteFeatureConfiguration;

import javax.inject.Inject;

/** Stubs the {@link RemoteConfiguration} interface. */
public class RemoteConfigurationStub implements RemoteConfiguration {
    /**
     * Package-private, so outside code gets instances through injection, via the generated factory
     * in this package.
     */
    @Inject
    RemoteConfigurationStub() {
    }

    @Override
    public boolean boolForIdentifier(String identifier) {
        return false;
    }

    /**
     * A caller that unboxes this null Double, or the null Long below, into a primitive gets a
     * NullPointerException.
     */
    public Double doubleForIdentifier(String identifier) {
        return null;
    }

    public void fetch(long expirationDuration) {
    }

    public Long longForIdentifier(String identifier) {
        return null;
    }

    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) {
        return null;
    }

    @Override
    public String stringForIdentifier(String identifier) {
        return null;
    }

    public void setNotifier(Notifier notifier) {}

    public Notifier getNotifier() {
        return null;
    }
}
