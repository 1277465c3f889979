/*
 * Dagger binding that builds MiuraSetupActivity instances and fills their injected fields. attach
 * resolves an EventTracker binding and a members binding for SumUpBaseActivity, and
 * getDependencies reports both. injectMembers sets mTracker, then hands the object to the
 * superclass binding so inherited fields are filled too. attach must run before get or
 * injectMembers, because both binding fields stay null until then.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This Binding can be used to inject members into types that have no constructor
 * annotated with {@code @Inject}.
 *
 * @see Binding#injectMembers(Object)
 */
public final class MiuraSetupActivity$$InjectAdapter extends Binding<MiuraSetupActivity>
{
    private Binding<EventTracker> mTracker;
    private Binding<SumUpBaseActivity> supertype;

    public MiuraSetupActivity$$InjectAdapter()
    {
        // The false flag marks the binding as not a singleton, so each get call returns a new
        // activity.
        super("com.fenvevo.merchant.ui.Activities.MiuraSetupActivity", "members/com.fenvevo.merchant.ui.Activities.MiuraSetupActivity", false, com.fenvevo.merchant.ui.Activities.MiuraSetupActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        mTracker = (Binding<EventTracker>) linker.requestBinding("com.fenvevo.merchant.tracking.EventTracker", com.fenvevo.merchant.ui.Activities.MiuraSetupActivity.class, getClass().getClassLoader());
        // The "members/" key asks for a binding that only injects the superclass's fields, never
        // one that constructs a SumUpBaseActivity.
        supertype = (Binding<SumUpBaseActivity>) linker.requestBinding("members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity", com.fenvevo.merchant.ui.Activities.MiuraSetupActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mTracker);
        injectMembersBindings.add(supertype);
    }

    @Override
    public com.fenvevo.merchant.ui.Activities.MiuraSetupActivity get()
    {
        com.fenvevo.merchant.ui.Activities.MiuraSetupActivity result = new com.fenvevo.merchant.ui.Activities.MiuraSetupActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.fenvevo.merchant.ui.Activities.MiuraSetupActivity object)
    {
        object.mTracker = mTracker.get();
        // Subclass fields are set first, then the superclass binding fills the inherited ones.
        supertype.injectMembers(object);
    }

}
