/*
 * Dagger binding that fills the injected fields of the setup activity. attach must run first: it
 * asks the Linker for one binding per injected field, looked up by key string, plus the members
 * binding of the base activity. getDependencies reports those six bindings to the graph.
 * injectMembers copies each binding's current value into the matching field, then hands the object
 * to the base-class binding so inherited fields are filled as well.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for injecting the members of PinPlusSetupActivity
 */
public final class PinPlusSetupActivity$$InjectAdapter extends Binding<PinPlusSetupActivity>
{
	/**
	 * Each of these holds a binding resolved in attach and is null until then, so attach has to
	 * run before get or injectMembers.
	 */
	private Binding<PinPlusSetupController> mSetupController;
	private Binding<PinPlusFirmwareUpdateController> mPinPlusFirmwareUpdateController;
	private Binding<SpeedNegotiationController> mSpeedNegotiationController;
	private Binding<EventTracker> mTracker;
	private Binding<ReaderLibManager> mReaderLibManager;

	/**
	 * Members-only binding of the base activity, used to inject the fields declared there after
	 * this class's own fields.
	 */
	private Binding<SumUpBaseActivity> supertype;

	/**
	 * Construct a binding for injecting members of PinPlusSetupActivity
	 */
	public PinPlusSetupActivity$$InjectAdapter()
	{
		// The first key names the provided type and the second the members-injection key; false
		// marks the binding as not a singleton.
		super( "com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity", "members/com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity",
		       false, PinPlusSetupActivity.class );
	}

	/*
	 * @see dagger.internal.Binding#attach(dagger.internal.Linker)
	 */
	@Override
	public final void attach( Linker linker )
	{
		mSetupController = (Binding<PinPlusSetupController>) linker.requestBinding( "com.fenvevo.merchant.controllers.PinPlusSetupController", PinPlusSetupActivity.class,
		                                                           getClass().getClassLoader() );
		mPinPlusFirmwareUpdateController = (Binding<PinPlusFirmwareUpdateController>) linker.requestBinding(
		        "com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", PinPlusSetupActivity.class, getClass().getClassLoader() );
		mSpeedNegotiationController = (Binding<SpeedNegotiationController>) linker.requestBinding( "com.fenvevo.merchant.controllers.SpeedNegotiationController",
		                                                                          PinPlusSetupActivity.class, getClass().getClassLoader() );
		mTracker = (Binding<EventTracker>) linker.requestBinding( "com.fenvevo.merchant.tracking.EventTracker", PinPlusSetupActivity.class,
		                                          getClass().getClassLoader() );
		mReaderLibManager = (Binding<ReaderLibManager>) linker.requestBinding( "com.fenvevo.merchant.cardreader.ReaderLibManager",
		                                                                                          PinPlusSetupActivity.class, getClass().getClassLoader() );
		// The members/ prefix asks for field injection of the base class, not for a provider of a
		// base-class instance.
		supertype = (Binding<SumUpBaseActivity>) linker.requestBinding( "members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity",
		                                                    PinPlusSetupActivity.class, getClass().getClassLoader(), false, true );
	}

	/*
	 * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
	 */
	@Override
	public final void getDependencies( Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectedMembers )
	{
		// All six bindings are reported as injected-member dependencies; none is a constructor
		// dependency.
		injectedMembers.add( mSetupController );
		injectedMembers.add( mPinPlusFirmwareUpdateController );
		injectedMembers.add( mSpeedNegotiationController );
		injectedMembers.add( mTracker );
		injectedMembers.add( mReaderLibManager );
		injectedMembers.add( supertype );
	}

	/*
	 * @see dagger.internal.Binding#get()
	 */
	@Override
	public final PinPlusSetupActivity get()
	{
		// Each call builds a fresh instance with the no-argument constructor and injects it before
		// returning it.
		PinPlusSetupActivity result = new PinPlusSetupActivity();
		injectMembers( result );
		return result;
	}

	/*
	 * @see dagger.internal.Binding#injectMembers(java.lang.Object)
	 */
	@Override
	public final void injectMembers( PinPlusSetupActivity object )
	{
		object.mSetupController = mSetupController.get();
		object.mPinPlusFirmwareUpdateController = mPinPlusFirmwareUpdateController.get();
		object.mSpeedNegotiationController = mSpeedNegotiationController.get();
		object.mTracker = mTracker.get();
		object.mReaderLibManager = mReaderLibManager.get();
		// Base-class fields are filled last, after the five fields declared in this class.
		supertype.injectMembers( object );
	}

}
