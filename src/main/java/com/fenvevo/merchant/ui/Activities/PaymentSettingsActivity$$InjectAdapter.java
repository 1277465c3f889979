/*
 * Dagger binding that builds a PaymentSettingsActivity with its no-argument constructor and fills
 * its injected fields. The linker first calls attach to resolve the tracker binding and the
 * supertype's members binding. getDependencies then reports both as members-injection
 * dependencies, and get or injectMembers sets mTracker and passes the remaining fields to the
 * SumUpBaseActivity binding. attach must run before either injection method, because both read the
 * bindings it stores.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaymentSettingsActivity$$InjectAdapter
extends Binding<PaymentSettingsActivity> {
    private Binding<EventTracker> mTracker;
    private Binding<SumUpBaseActivity> supertype;

    public PaymentSettingsActivity$$InjectAdapter() {
        // Passing both a provide key and a members key lets this binding construct the activity as
        // well as inject its fields; the false flag marks it as not a singleton.
        super("com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity", "members/com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity", false, PaymentSettingsActivity.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.mTracker = (Binding<EventTracker>) linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker", PaymentSettingsActivity.class, this.getClass().getClassLoader());
        // The supertype is requested by its members key, so only its field injection is linked and
        // no base activity is constructed.
        this.supertype = (Binding<SumUpBaseActivity>) linker.requestBinding("members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity", PaymentSettingsActivity.class, this.getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mTracker);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public final PaymentSettingsActivity get() {
        PaymentSettingsActivity paymentSettingsActivity = new PaymentSettingsActivity();
        this.injectMembers(paymentSettingsActivity);
        return paymentSettingsActivity;
    }

    @Override
    public final void injectMembers(PaymentSettingsActivity paymentSettingsActivity) {
        paymentSettingsActivity.mTracker = this.mTracker.get();
        // Runs after mTracker is set, so the base class fields are filled last.
        this.supertype.injectMembers(paymentSettingsActivity);
    }
}
