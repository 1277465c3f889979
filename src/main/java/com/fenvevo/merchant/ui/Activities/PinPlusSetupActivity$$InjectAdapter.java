package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

/**
 * A binding for injecting the members of PinPlusSetupActivity
 */
public final class PinPlusSetupActivity$$InjectAdapter extends b_2<PinPlusSetupActivity>
{
	private b_2<PinPlusSetupController> mSetupController;
	private b_2<PinPlusFirmwareUpdateController> mPinPlusFirmwareUpdateController;
	private b_2<SpeedNegotiationController> mSpeedNegotiationController;
	private b_2<EventTracker> mTracker;
	private b_2<ReaderLibManager> mReaderLibManager;

	private b_2<SumUpBaseActivity> supertype;

	/**
	 * Construct a binding for injecting members of PinPlusSetupActivity
	 */
	public PinPlusSetupActivity$$InjectAdapter()
	{
		super( "com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity", "members/com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity",
		       false, PinPlusSetupActivity.class );
	}

	/*
	 * @see dagger.a.b_2#attach(dagger.a.h)
	 */
	@Override
	public final void attach( h linker )
	{
		// Each key is the fully qualified name of the field's type, so renaming or moving one of
		// these classes needs its string changed too.
		mSetupController = (b_2<PinPlusSetupController>) linker.a( "com.fenvevo.merchant.controllers.PinPlusSetupController", PinPlusSetupActivity.class,
		                                                           getClass().getClassLoader() );
		mPinPlusFirmwareUpdateController = (b_2<PinPlusFirmwareUpdateController>) linker.a(
		        "com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", PinPlusSetupActivity.class, getClass().getClassLoader() );
		mSpeedNegotiationController = (b_2<SpeedNegotiationController>) linker.a( "com.fenvevo.merchant.controllers.SpeedNegotiationController",
		                                                                          PinPlusSetupActivity.class, getClass().getClassLoader() );
		mTracker = (b_2<EventTracker>) linker.a( "com.fenvevo.merchant.tracking.EventTracker", PinPlusSetupActivity.class,
		                                          getClass().getClassLoader() );
		mReaderLibManager = (b_2<ReaderLibManager>) linker.a( "com.fenvevo.merchant.cardreader.ReaderLibManager",
		                                                                                          PinPlusSetupActivity.class, getClass().getClassLoader() );
		// The "members/" key covers the fields of SumUpBaseActivity, which injectMembers hands on
		// last.
		supertype = (b_2<SumUpBaseActivity>) linker.a( "members/com.fenvevo.merchant.ui.Activities.SumUpBaseActivity",
		                                                    PinPlusSetupActivity.class, getClass().getClassLoader(), false, true );
	}

	/*
	 * @see dagger.a.b_2#getDependencies(java.util.Set, java.util.Set)
	 */
	@Override
	public final void getDependencies( Set<b_2<?>> injectMembersBindings, Set<b_2<?>> injectedMembers )
	{
		// Every binding looked up in attach, including the base class one, has to be listed here.
		injectedMembers.add( mSetupController );
		injectedMembers.add( mPinPlusFirmwareUpdateController );
		injectedMembers.add( mSpeedNegotiationController );
		injectedMembers.add( mTracker );
		injectedMembers.add( mReaderLibManager );
		injectedMembers.add( supertype );
	}

	/*
	 * @see dagger.a.b_2#get()
	 */
	@Override
	public final PinPlusSetupActivity get()
	{
		// A new activity is created and fully injected before it is returned.
		PinPlusSetupActivity result = new PinPlusSetupActivity();
		injectMembers( result );
		return result;
	}

	/*
	 * @see dagger.a.b_2#injectMembers(java.lang.Object)
	 */
	@Override
	public final void injectMembers( PinPlusSetupActivity object )
	{
		// The activity's own fields are set before the base class members. These fields have no
		// access modifier, and this class in the same package assigns them directly, so making
		// them private breaks injection.
		object.mSetupController = mSetupController.get();
		object.mPinPlusFirmwareUpdateController = mPinPlusFirmwareUpdateController.get();
		object.mSpeedNegotiationController = mSpeedNegotiationController.get();
		object.mTracker = mTracker.get();
		object.mReaderLibManager = mReaderLibManager.get();
		supertype.injectMembers( object );
	}

}
