/*
 * Guides the user through connecting a card reader over cable, Bluetooth Smart or Bluetooth
 * Classic, and then through an optional firmware update. onSafeCreate reads the reader type and
 * connection mode from the intent into the setup controller, which holds them for the rest of the
 * flow. Scan, connection, speed-negotiation and firmware results arrive as bus events, and each
 * handler picks the next fragment to show. After failed scans or connection attempts,
 * mFragmentIndex walks a per-mode array of help screens, and reaching its end closes the activity.
 * Most exits go through cleanAndFinish, which waits for the Bluetooth scan to abort before calling
 * finish.
 */
package com.fenvevo.merchant.ui.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import app.support.AppConstants;
import com.squareup.otto.Subscribe;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.Models.SpeedNegotiationConfigurations;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusBTClassicDiscoveryController;
import com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.events.PinPlusBtClassicAirPairingFailedEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.events.PinPlusFirmwareUpdateResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.PinPlusAirUnsupportedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtPairingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtScanFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectionSuccessFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadCancelledFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusModeFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoAudioCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoLocationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusPowerOnFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtClassicDiscoveryFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSpeedNegotiationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSupportFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusVolumeFragment;
import com.fenvevo.merchant.ui.Views.MaterialProgressDialogBuilder;
import com.fenvevo.merchant.util.FirmwareUpdateUtil;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;

import javax.inject.Inject;

public class PinPlusSetupActivity extends SumUpBaseActivity
{
	/**
	 * Ids for the managed-dialog API (showDialog and removeDialog); onCreateDialog builds the
	 * dialog for each id.
	 */
	private static final int DIALOG_CONFIRM_FIRMWARE_UPDATE = 2;
	private static final int DIALOG_CHECKING_FOR_FIRMWARE_UPDATE = 3;
	private static final int DIALOG_DOWNLOADING_FIRMWARE = 4;

	/**
	 * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;

	public static final int REQUEST_PINPLUS_SETUP = 1001;
	public static final String EXTRA_READER_TYPE = "reader_type";
	public static final String EXTRA_CONNECTION_MODE = "connection_mode";
	/**
	 * Optional boolean extra. When it is absent, getBoolean yields false and the regular setup
	 * runs.
	 */
	public static final String EXTRA_FIRMWARE_UPDATE_MODE = "firmware_update_mode";

	/**
	 * Sets the two extras that onSafeCreate requires. The firmware-update extra is not set, so
	 * this intent starts a regular setup.
	 */
	public static Intent getIntent( Context context, ReaderType readerType, ConnectionMode connMode )
	{
		Intent intent = new Intent( context, PinPlusSetupActivity.class );
		intent.putExtra( EXTRA_READER_TYPE, readerType );
		intent.putExtra( EXTRA_CONNECTION_MODE, connMode );
		return intent;
	}

	// Define the setup fragments for each pinplus type + connection mode
	/**
	 * GMX + Cable
	 */
	private static final Class[] FRAGMENTS_GMX_CABLE = new Class[] {
			PinPlusModeFragment.class, PinPlusPowerOnFragment.class, PinPlusVolumeFragment.class, PinPlusSupportFragment.class };
	/**
	 * GMX + BT Smart
	 */
	private static final Class[] FRAGMENTS_BT_SMART_GMX = new Class[] { PinPlusSupportFragment.class };
	/**
	 * AIR + BT Smart
	 */
	private static final Class[] FRAGMENTS_BT_SMART_AIR = new Class[] { PinPlusSupportFragment.class };
	/**
	 * BT Classic
	 */
	private static final Class[] FRAGMENTS_BT_CLASSIC = new Class[] {
			PinPlusPowerOnFragment.class, PinPlusSupportFragment.class };

	/**
	 * Set in onPause and cleared in onResume. The delayed pairing toast is shown only while it is
	 * false.
	 */
	private boolean mIsActivityPaused;
	/**
	 * Created on demand for Air devices in onBtSmartDeviceSelected. Non-null means it is
	 * registered, so both unregister sites reset it to null afterwards.
	 */
	private BroadcastReceiver mBluetoothPairingReceiver;

	@Inject
	PinPlusSetupController mSetupController;

	@Inject
	PinPlusFirmwareUpdateController mPinPlusFirmwareUpdateController;

	@Inject
	SpeedNegotiationController mSpeedNegotiationController;

	@Inject
	EventTracker mTracker;

	@Inject
	ReaderLibManager mReaderLibManager;

	/**
	 * Incremented for each cable attempt in startDeviceDiscovery and for each Bluetooth Smart
	 * device selection. It is sent with tracking events and reset when the GMX mode switches.
	 */
	private long mNumOfConnectionAttempts;
	/**
	 * Incremented for each Bluetooth scan start in startDeviceDiscovery and sent with the
	 * scan_failed event.
	 */
	private long mNumOfBluetoothScans;
	/**
	 * Position in the current mode's fallback fragment array; showNextFragment reads it and then
	 * increments it.
	 */
	int mFragmentIndex;
	/**
	 * True while the flow reconnects in order to update firmware. In that mode the scan screen is
	 * skipped, speed negotiation is skipped, and a found update is downloaded without asking.
	 */
	boolean mIsFirmwareUpdateMode;
	/**
	 * Blocks further back presses once one is handled. The confirm dialogs' dismiss listeners
	 * clear it again.
	 */
	private boolean mIsAlreadyBackPressed;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The theme must be set before super.onCreate so that the window is built with it.
		setTheme( R.style.SumUpTheme_WithTranslucentActionBar );
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onSafeCreate( Bundle savedInstanceState )
	{
		// Injection comes first because every step below uses the injected controllers.
		CoreState.Instance().inject( this );
		// This registration is paired with the unregister in onStop, and onRestart registers
		// again.
		CoreState.getBus().register( this );

		getSupportActionBar().hide();
		setTitle( null );
		setContentView( R.layout.fragment_container_transparent );

		// Ensure sound changes in this activity go to the media stream
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		final Bundle extras = getIntent().getExtras();

		// Both extras are required. A missing one aborts creation with an exception instead of
		// falling back to a default.
		if ( null == extras.get( EXTRA_READER_TYPE ) )
		{
			throw new IllegalArgumentException( "Missing reader type" );
		}

		if ( null == extras.get( EXTRA_CONNECTION_MODE ) )
		{
			throw new IllegalArgumentException( "Missing connection type" );
		}
		final ReaderType readerType = (ReaderType)extras.getSerializable( EXTRA_READER_TYPE );
		final ConnectionMode connMode = (ConnectionMode)extras.getSerializable( EXTRA_CONNECTION_MODE );
		// The controller holds the reader type and mode, and getReaderType and getConnectionMode
		// read them back from it.
		mSetupController.setReaderType( readerType );
		mSetupController.setConnectionMode( connMode );

		// reset state on every new setup call
		boolean shouldUpdateFirmware = extras.getBoolean( EXTRA_FIRMWARE_UPDATE_MODE );
		mIsFirmwareUpdateMode = shouldUpdateFirmware;

		// An Air reader needs Bluetooth Low Energy. Without it, only the unsupported screen is
		// shown and no scan starts.
		if ( getReaderType() == ReaderType.PINPLUS_AIR && !OSUtils.isBTLECapable( this ) )
		{
			showAirUnsupportedFragment();
			return;
		}

		switch ( getConnectionMode() )
		{
		case BLUETOOTH_SMART:
		case BLUETOOTH_CLASSIC:
			startBluetoothSetup();
			break;
		case CABLE:
			startCableSetup();
			break;
		// NOT_SET picks a mode for the GMX reader: Bluetooth Smart when the device supports BLE,
		// otherwise cable starting with the mode intro screen.
		case NOT_SET:
			if ( getReaderType() == ReaderType.PINPLUS_AIR )
			{
				throw new IllegalStateException( "NOT_SET not allowed for ReaderType AIR" );
			}
			if ( OSUtils.isBTLECapable( this ) )
			{
				mSetupController.setConnectionMode( ConnectionMode.BLUETOOTH_SMART );
				startBluetoothSetup();
			}
			else
			{
				mSetupController.setConnectionMode( ConnectionMode.CABLE );
				// With the mode now CABLE, showIntroForModeSwitch moves mFragmentIndex from 0 to
				// 1.
				showIntroForModeSwitch();
			}
			break;
		default:
			throw new IllegalArgumentException( "Illegal Argument: ConnectionMode " + getConnectionMode() );
		}
	}

	private void startBluetoothSetup()
	{
		showFragment( Fragment.instantiate( this, PinPlusBtScanFragment.class.getName() ), false );
		handleConnectionRequest();
	}

	private void startCableSetup()
	{
		showFragment( Fragment.instantiate( this, PinPlusConnectCableFragment.class.getName() ), false );
		handleConnectionRequest();
	}

	/**
	 * Show the connection mode intro
	 */
	private void showIntroForModeSwitch()
	{
		// for connection mode cable skip the PlusModeFragment
		if ( getConnectionMode() == ConnectionMode.CABLE )
		{
			// Index 0 of FRAGMENTS_GMX_CABLE is the mode screen being shown now. Moving to 1 makes
			// the next fallback start at the power-on screen instead of repeating it.
			mFragmentIndex++;
		}
		showSetupFragment( PinPlusModeFragment.class.getName() );
	}

	private void showAirUnsupportedFragment()
	{
		showSetupFragment( PinPlusAirUnsupportedFragment.class.getName() );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mIsActivityPaused = false;
		// The screen is tracked on every resume, including the return from the Bluetooth prompt.
		mTracker.screen( "/pinplus_setup" );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop calls unregister every time the activity stops, so onRestart repeats the register call made in
		// onSafeCreate.
		CoreState.getBus().register( this );
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		CoreState.getBus().unregister( this );
	}

	@Override
	protected void onDestroy()
	{
		// mSetupController is still null if injection never ran.
		if ( mSetupController != null )
		{
			mSetupController.destroy();
		}
		// Unregisters only when cleanAndFinish has not already done so.
		if ( mBluetoothPairingReceiver != null )
		{
			unregisterReceiver( mBluetoothPairingReceiver );
			mBluetoothPairingReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The managed-dialog API calls this once per id and caches the result. removeDialog discards
	 * the cached dialog, so the next showDialog builds it again.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		final Dialog dialog;
		switch ( id )
		{
		case DIALOG_CHECKING_FOR_FIRMWARE_UPDATE:
		{
			dialog = getCancelableDialogBuilder( R.string.pp_setup_progress_checking_firmware_info );
			dialog.show();
			break;
		}
		case DIALOG_CONFIRM_FIRMWARE_UPDATE:
		{
			// The message comes from the firmware info found by the last update check, so this
			// dialog makes sense only after checkForFirmwareUpdates has found an update.
			String msg = FirmwareUpdateUtil.getFirmwareUpdateMessage( mPinPlusFirmwareUpdateController.getFirmwareInfo(), this );

			dialog = new AlertDialog.Builder( this )
					.setMessage( msg )
					.setPositiveButton( R.string.sumup_ok, new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							mTracker.event( "PIN+", "firmware_notification", "from_setup_now" );
							startFirmwareDownload();
						}
					} )
					.setNegativeButton( getString( R.string.sumup_later ), new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							// Cancelling instead of dismissing sends the Later choice through the
							// cancel listener, so it is tracked the same way as a back press.
							dialog.cancel();
						}
					} )
					.setOnCancelListener( new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel( final DialogInterface dialog )
						{
							mTracker.event( "PIN+", "firmware_notification", "from_setup_later" );
						}
					} )
					.create();
			break;
		}

		case DIALOG_DOWNLOADING_FIRMWARE:
			dialog = getCancelableDialogBuilder( R.string.pp_setup_progress_downloading_firmware );
			dialog.show();
			break;

		default:
			throw new RuntimeException( "Unexpected Dialog id: " + id );
		}

		return dialog;

	}

	/**
	 * Builds a progress dialog the user can cancel. Cancelling it abandons the whole setup through
	 * cleanAndFinish.
	 */
	private Dialog getCancelableDialogBuilder( int messageId )
	{
		Dialog dialog;
		dialog = new MaterialProgressDialogBuilder( this )
				.setMessage( messageId )
				.setCancelable( true )
				.setOnCancelListener( new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel( DialogInterface dialog )
					{
						cleanAndFinish();
					}
				} )
				.create();
		return dialog;
	}

	/**
	 * Method called for connection attempts
	 */
	public void handleConnectionRequest()
	{
		// Bluetooth Smart needs BLE hardware. Without it, a message is shown, no discovery starts,
		// and the current screen stays.
		if ( getConnectionMode() == ConnectionMode.BLUETOOTH_SMART && !OSUtils.isBTLECapable( this ) )
		{
			Utils.showMessage( this, getString( R.string.pp_setup_btle_not_available ) );
			return;
		}

		startDeviceDiscovery();
	}

	/**
	 * Restarts the fallback sequence at its first screen.
	 */
	public void resetFragmentCounter()
	{
		mFragmentIndex = 0;
	}

	/**
	 * Synchronized so that two scan results never run this handler at the same time.
	 */
	@Subscribe
	public synchronized void handleBluetoothScanResult( PinPlusBluetoothScanResultEvent event )
	{
		// no devices found during scan, ignore this scan and increment the fragment index
		if ( event.getDevices().isEmpty() )
		{
			// An empty scan counts as a failed attempt. It is tracked with the scan count, and the
			// next fallback screen is shown.
			mTracker.compatibilityEvent( "scan_failed", mNumOfBluetoothScans );
			showNextFragmentForMode();
			return;
		}

		mTracker.compatibilityEvent( "scan_successful", Long.valueOf( event.getDevices().size() ) );

		// Classic results may arrive more than once, so they update an existing list. Smart
		// results always open a new selection screen.
		if ( getConnectionMode() == ConnectionMode.BLUETOOTH_CLASSIC )
		{
			showOrUpdateBtClassicScanResults( event.getDevices() );
		}
		else
		{
			fadeInFragment( PinPlusSelectBtSmartDiscoveryFragment.newInstance( event.getDevices() ) );
		}
	}

	/**
	 * Called when we scanned devices for a bt classic connection
	 */
	private void showOrUpdateBtClassicScanResults( ArrayList<ScannedPinPlusBluetoothDevice> devices )
	{
		// Looks up the selection screen by its class; null means it has not been shown yet.
		PinPlusSelectBtClassicDiscoveryFragment btClassicFragment = (PinPlusSelectBtClassicDiscoveryFragment)getFragment( PinPlusSelectBtClassicDiscoveryFragment.class );

		// if the fragment isn't shown yet, show it with the scanned devices
		if ( btClassicFragment == null )
		{
			fadeInFragment( PinPlusSelectBtClassicDiscoveryFragment.newInstance( devices ) );
		}
		else
		{
			// if the fragment exists, update the device list
			btClassicFragment.onDeviceListUpdated( devices );
		}
	}

	@Subscribe
	public void handleConnectionResult( PinPlusConnectionResultEvent event )
	{
		Log.d( "handleConnectionResult: " + event );
		if ( event.isSuccess() )
		{
			// The successful mode is saved to user preferences only for the GMX reader.
			if ( getReaderType() == ReaderType.PINPLUS_GMX )
			{
				CoreState.Instance().getUserPreferences().setPinPlusGmxConnectionMode( getConnectionMode() );
			}

			// Manchester GMX readers first run speed negotiation, and its result event then leads
			// to the firmware check. In firmware-update mode, negotiation is skipped.
			if ( CoreState.isPinPlusGMXManchesterSelected() && !mIsFirmwareUpdateMode )
			{
				doManchesterSpeedNegotation();
			}
			else
			{
				checkForFirmwareUpdates( event.getDeviceInfo() );
			}
		}
		else
		{
			// show different screens for known errors
			if ( event.getResult() == PinPlusResultEvent.Result.NO_AUDIO_DEVICE_CONNECTED )
			{
				// Known errors get their own screen and leave mFragmentIndex unchanged.
				showSetupFragment( PinPlusNoAudioCableFragment.class.getName() );
			}
			else if ( event.getResult() == PinPlusResultEvent.Result.LOCATION_DISABLED )
			{
				showSetupFragment( PinPlusNoLocationFragment.class.getName() );
			}
			// for other errors proceed to the next fragment in the setup process
			else
			{
				// Other errors step through the fallback screens. With FRAGMENTS_BT_CLASSIC, the
				// first failure shows power-on, the second shows support, and the third closes the
				// activity.
				mTracker.compatibilityEvent( "setup_failed", Long.valueOf( mNumOfConnectionAttempts ) );
				Log.d( String.format( "Connection attempt #%s has failed", mNumOfConnectionAttempts ) );
				showNextFragmentForMode();
			}
		}
	}

	@Subscribe
	public void handleConnectionRetry( PinPlusConnectionRetryEvent event )
	{
		showConnectingFragment();
	}

	/**
	 * Toggles the GMX reader between Bluetooth Smart and cable. Every mode other than Smart,
	 * Classic included, becomes Smart.
	 */
	public void switchGmxConnectionMode()
	{
		final ConnectionMode newConnMode;

		if ( getConnectionMode() == ConnectionMode.BLUETOOTH_SMART )
		{
			newConnMode = ConnectionMode.CABLE;
		}
		else
		{
			newConnMode = ConnectionMode.BLUETOOTH_SMART;
		}

		// A switch to Smart on a device without BLE is refused, and the mode stays unchanged.
		if ( newConnMode == ConnectionMode.BLUETOOTH_SMART && !OSUtils.isBTLECapable( this ) )
		{
			Utils.showMessage( this, getString( R.string.pp_setup_btle_not_available ) );
			return;
		}

		mSetupController.setConnectionMode( newConnMode );
		// Cable mode listens for the reader being plugged in; the listener is cleared for
		// Bluetooth.
		if ( getConnectionMode() == ConnectionMode.CABLE )
		{
			mReaderLibManager.installHotPlugListener();
		}
		else
		{
			mReaderLibManager.clearHotPlugListener();
		}
		// The switch starts a fresh setup: the fallback position and both counters return to zero
		// before the intro is shown.
		resetFragmentCounter();
		mNumOfConnectionAttempts = 0;
		mNumOfBluetoothScans = 0;
		showIntroForModeSwitch();
	}

	private void doManchesterSpeedNegotation()
	{
		// run the network call

		fetchManchesterConfigurations();

	}

	private void fetchManchesterConfigurations()
	{
		// Downloads the speed configuration list from the firmware server. Every failure path
		// below ends in a failed ResultEvent.
		mSpeedNegotiationController.fetchConfigurations( AppConstants.FIRMWARE_SERVER_URL + "/man/speed_configuration-android.json",
				new NetworkUtils.DownloadTask.Callback()
				{

					@Override
					public void onSuccess( String jsonSpeedConfigs )
					{
						SpeedNegotiationConfigurations modelSpeedConfigs;
						try
						{
							// JSON parsing
							modelSpeedConfigs = JsonHelperFactory.getParser().parseModel( jsonSpeedConfigs, SpeedNegotiationConfigurations.class );

							// find the most appropriate config for the current device
							SpeedNegotiationConfigurations.Configuration config = SpeedNegotiationController.getConfigurationForDevice( modelSpeedConfigs );

							// The duration derived from the chosen config is passed to the
							// negotiation screen for display.
							int durationInMinutes = SpeedNegotiationController.getDurationForConfigMinutes( config );

							showFragment( PinPlusSpeedNegotiationFragment.newInstance( durationInMinutes ), false );

							// reset any previous device settings
							mSetupController.forgetDevice();

							// start the actual negotiation when we found a config
							mSpeedNegotiationController.startNegotiation( config );
						}
						catch ( JsonParsingException e )
						{
							// A malformed JSON body is handled the same way as a network error.
							onError();
						}
					}

					@Override
					public void onError()
					{
						// Calls the handler directly instead of posting to the bus, so a failed
						// download takes the same path as a failed negotiation.
						handleSpeedNegotiationResult( new SpeedNegotiationController.ResultEvent( false ) );

					}

					@Override
					public void onCancelled()
					{
						// A cancelled download also counts as a failure.
						onError();
					}
				} );

	}

	private void checkForFirmwareUpdates( CardReaderDeviceInfo deviceInfo )
	{
		// should never happen
		if ( deviceInfo.getFirmwareVersionInt() == -1 )
		{
			// -1 means the firmware version is unknown. The update check needs the version, so
			// this is treated as an invalid state.
			throw new IllegalStateException( "Firmware version can not be determined" );
		}

		// The progress dialog stays up until one of the callbacks removes it; cancelling it
		// abandons setup.
		showDialog( DIALOG_CHECKING_FOR_FIRMWARE_UPDATE );

		mPinPlusFirmwareUpdateController.checkForFirmwareUpdate(
				new PinPlusFirmwareUpdateController.OnFirmwareInfoResult()
				{
					public void onFirmwareUpdateFound( FirmwareInfo firmwareInfo )
					{
						removeDialog( DIALOG_CHECKING_FOR_FIRMWARE_UPDATE );
						// set the current Firmware Update Model as notified, no matter what the user decides to do in the dialog after
						FirmwareUpdateInfoModel.Instance().setUserWasNotified( true );

						// In firmware-update mode the download starts at once, without the confirm
						// dialog or the success screen.
						if ( mIsFirmwareUpdateMode )
						{
							startFirmwareDownload();
							return;
						}

						// Otherwise the confirm dialog appears over the connection-success screen,
						// so choosing Later still leaves the reader connected.
						showDialog( DIALOG_CONFIRM_FIRMWARE_UPDATE );
						handlePinPlusConnectionSuccess();
					}

					@Override
					public void onNoFirmwareUpdateFound()
					{
						removeDialog( DIALOG_CHECKING_FOR_FIRMWARE_UPDATE );
						handlePinPlusConnectionSuccess();

					}
				}, deviceInfo );
	}

	/**
	 * Picks the fallback array for the current mode and reader type; any other mode does nothing.
	 */
	private void showNextFragmentForMode()
	{
		switch ( getConnectionMode() )
		{
		case CABLE:
			showNextFragment( FRAGMENTS_GMX_CABLE );
			break;
		case BLUETOOTH_SMART:
			if ( getReaderType() == ReaderType.PINPLUS_AIR )
			{
				showNextFragment( FRAGMENTS_BT_SMART_AIR );
			}
			else
			{
				showNextFragment( FRAGMENTS_BT_SMART_GMX );
			}
			break;
		case BLUETOOTH_CLASSIC:
			showNextFragment( FRAGMENTS_BT_CLASSIC );
			break;

		default:
			break;
		}

	}

	@Subscribe
	public void handleSpeedNegotiationResult( SpeedNegotiationController.ResultEvent resultEvent )
	{
		// Success continues to the firmware check, using the device info the setup controller kept
		// from the connection. Failure closes the activity.
		if ( resultEvent.isSuccessful() )
		{
			// next step: do the firmware update / check
			checkForFirmwareUpdates( mSetupController.getCardReaderDeviceInfo() );
		}
		else
		{
			// handle speed negotiation failure
			setResult( Activity.RESULT_OK );
			finish();
		}
	}

	@Subscribe
	public void handleBtClassicAirPairingFailedEvent( PinPlusBtClassicAirPairingFailedEvent event )
	{
		Utils.showMessage( this, "Pairing request was denied. Please try again and accept the pairing request to continue" );
	}

	private void showNextFragment( Class[] fragments )
	{
		// Requires mFragmentIndex to be at most fragments.length. For example,
		// FRAGMENTS_BT_SMART_GMX has length 1, so the first failure shows the support screen and
		// the second ends setup.
		if ( mFragmentIndex == fragments.length )
		{
			cleanAndFinish();
			return;
		}

		// Post-increment: takes the screen at the current index and then advances the index.
		Class fragment = fragments[mFragmentIndex++];

		showSetupFragment( fragment.getName() );
	}

	public void showSetupFragment( String fragmentClassName )
	{
		// Creates the fragment by class name, so each such fragment class needs a public
		// no-argument constructor.
		Fragment newFragment = Fragment.instantiate( this, fragmentClassName );
		fadeInFragment( newFragment );
	}

	@TargetApi( 18 )
	private void startDeviceDiscovery()
	{
		// Bluetooth setup outside firmware-update mode shows the scan screen and may need
		// Bluetooth enabled first. Cable setup and firmware-update reconnects go straight to the
		// connecting screen.
		if ( getConnectionMode() != ConnectionMode.CABLE && !mIsFirmwareUpdateMode )
		{
			showSetupFragment( PinPlusBtScanFragment.class.getName() );

			if ( !OSUtils.isBluetoothEnabled() )
			{
				// ask the user to enable Bluetooth
				Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
				// The counters and the scan below are not reached now. Discovery runs again from
				// onActivityResult if the user enables Bluetooth.
				startActivityForResult( enableBtIntent, REQUEST_ENABLE_BLUETOOTH );
				// allow the activity result to trigger BT setup
				return;
			}

			if ( getConnectionMode() == ConnectionMode.BLUETOOTH_CLASSIC )
			{
				// A discovery controller is set only when none exists yet, so later scans reuse
				// the same one.
				if ( mSetupController.getPinPlusBTClassicDiscoveryController() == null )
				{
					mSetupController.setPinPlusBTClassicDiscoveryController( new PinPlusBTClassicDiscoveryController( this ) );
				}
			}
			else
			{
				if ( mSetupController.getPinPlusBTSmartDiscoveryController() == null )
				{
					mSetupController.setPinPlusBTSmartDiscoveryController( PinPlusBTSmartDiscoveryController.getInstance() );
				}
			}
		}
		else
		{
			showConnectingFragment();
		}

		// Each call counts one attempt: a scan for the Bluetooth modes, a connection attempt for
		// cable. Any other mode throws before the scan starts.
		switch ( getConnectionMode() )
		{
		case BLUETOOTH_SMART:
		case BLUETOOTH_CLASSIC:
			mNumOfBluetoothScans++;
			break;
		case CABLE:
			mNumOfConnectionAttempts++;
			break;
		default:
			throw new IllegalArgumentException( "Illegal Argument: ConnectionMode " + getConnectionMode() );
		}
		mSetupController.startDeviceScan( getReaderType(), getConnectionMode(), mIsFirmwareUpdateMode );
	}

	/**
	 * Reports success to the caller. The chosen device is kept only when the checkout screen
	 * launched this activity.
	 */
	public void onSetupSuccessful()
	{
		setResult( Activity.RESULT_OK );
		if ( !isCalledFromCheckout() )
		{
			mSetupController.forgetDevice();
		}
		cleanAndFinish();
	}

	private boolean isCalledFromCheckout()
	{
		// getCallingActivity is null unless the activity was started for a result, so such
		// launches count as not coming from checkout.
		return getCallingActivity() != null &&
				getCallingActivity().getClassName().equals(
						CheckoutAPIDrivenPageActivity.class.getName() );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( requestCode == REQUEST_ENABLE_BLUETOOTH )
		{
			// Declining to enable Bluetooth leaves setup the same way as a back press.
			if ( resultCode == Activity.RESULT_OK )
			{
				startDeviceDiscovery();
			}
			else
			{
				//close the activity, as this is expected navigation
				onBackPressed();
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed()
	{
		if ( mIsAlreadyBackPressed )
		{
			// ignore repeated back presses
			return;
		}
		// Set before branching. On the plain exit path it stays set, so presses during the
		// asynchronous finish are ignored.
		mIsAlreadyBackPressed = true;
		Fragment currentFragment = getCurrentFragment();
		if ( currentFragment != null )
		{
			// While a firmware upload or a speed negotiation is running, back asks for
			// confirmation instead of leaving.
			if ( currentFragment instanceof PinPlusFirmwareUploadOngoingFragment )
			{
				showConfirmCancelFWUpdateDialog();
				return;
			}
			else if ( currentFragment instanceof PinPlusSpeedNegotiationFragment )
			{
				showConfirmCancelSpeedNegotiationDialog();
				return;
			}

		}
		cleanAndFinish();
	}

	private void cleanAndFinish()
	{
		// The receiver and the firmware controller are released at once, but finishing waits for
		// the Bluetooth scan to abort.
		if ( mBluetoothPairingReceiver != null )
		{
			unregisterReceiver( mBluetoothPairingReceiver );
			mBluetoothPairingReceiver = null;
		}
		mPinPlusFirmwareUpdateController.cleanup();
		mSetupController.abortBtScan( new PinPlusBTSmartDiscoveryController.ScanAbortListener()
		{

			@Override
			public void onScanAborted()
			{
				// let the setup controller release the card reader instance
				mSetupController.destroy();
				if ( !isCalledFromCheckout() )
				{
					mSetupController.forgetDevice();
				}

				// call finish from here as we have the BT scan that might abort async
				finish();
			}
		} );
	}

	private void showConfirmCancelSpeedNegotiationDialog()
	{
		new AlertDialog.Builder( this )
				.setMessage( R.string.pp_setup_cancel_negotiation )
				.setPositiveButton( getResources().getText( R.string.L10N_Yes ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// Yes stops both the configuration download and any negotiation already
						// running.
						mSpeedNegotiationController.cancelDownload();
						mSpeedNegotiationController.abort();
					}
				} )
				.setNegativeButton( getResources().getText( R.string.L10N_No ), null )
				.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						// Closing the dialog in any way, Yes or No, allows back presses again.
						mIsAlreadyBackPressed = false;
					}
				} )
				.create()
				.show();
	}

	public void showConfirmCancelFWUpdateDialog()
	{
		new AlertDialog.Builder( this )
				.setMessage( R.string.sumup_pp_setup_firmware_cancel_sure )
				.setPositiveButton( getResources().getText( R.string.L10N_Yes ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// cancel the running firmware update
						mPinPlusFirmwareUpdateController.cancelFirmwareUpdate();
					}
				} )
				.setNegativeButton( getResources().getText( R.string.L10N_No ), null )
				.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						mIsAlreadyBackPressed = false;
					}
				} )
				.create()
				.show();
	}

	public void onBtSmartDeviceSelected( ScannedPinPlusBluetoothDevice scannedDevice )
	{
		// Each selected device counts as one connection attempt.
		showConnectingFragment();
		mNumOfConnectionAttempts++;

		boolean isAir = scannedDevice.isAirPin();

		// Only Air readers need bonding, and the receiver is registered at most once.
		if ( isAir && mBluetoothPairingReceiver == null )
		{
			initBondingReceiver();
		}

		mSetupController.onBtSmartDeviceSelected( scannedDevice );
	}

	public void onBtClassicAirSelected( ScannedPinPlusBluetoothDevice scannedDevice )
	{
		showConnectingFragment();
		mSetupController.onBtClassicAirSelected( scannedDevice );
	}

	public void showConnectingFragment()
	{
		// don't show the connecting fragment again if it is already on top
		Fragment currFragment = getCurrentFragment();
		if ( currFragment != null && currFragment.getClass().equals( PinPlusConnectFragment.class ) )
		{
			return;
		}

		showSetupFragment( PinPlusConnectFragment.class.getName() );
	}

	public void startFirmwareDownload()
	{
		// The download dialog and the upload screen appear together. Either callback removes the
		// dialog; the upload then starts, or the failure screen replaces the upload screen.
		showDialog( DIALOG_DOWNLOADING_FIRMWARE );
		mPinPlusFirmwareUpdateController.startFirmwareDownload(
				new PinPlusFirmwareUpdateController.OnFirmwareDownloadResult()
				{
					public void onFirmwareDownloadSucceeded()
					{
						removeDialog( DIALOG_DOWNLOADING_FIRMWARE );

						mPinPlusFirmwareUpdateController.startFirmwareUpload();
					}

					@Override
					public void onFirmwareDownloadFailed()
					{
						removeDialog( DIALOG_DOWNLOADING_FIRMWARE );
						// A failed download goes through the same result handling as a failed
						// upload, with its own tracking string.
						onFirmwareUpdateResult( PinPlusResultEvent.Result.FW_DOWNLOAD_FAILED );
					}
				} );

		showSetupFragment( PinPlusFirmwareUploadOngoingFragment.class.getName() );
	}

	private void handlePinPlusConnectionSuccess()
	{
		mTracker.compatibilityEvent( "setup_successful", mNumOfConnectionAttempts );

		Bundle bundle = new Bundle();
		// The success screen receives the reader's firmware version under the key
		// firmware_version.
		final String fw = mSetupController.getCardReaderDeviceInfo().getFirmwareVersion();
		bundle.putString( "firmware_version", fw );

		PinPlusConnectionSuccessFragment fragment = new PinPlusConnectionSuccessFragment();
		fragment.setArguments( bundle );

		fadeInFragment( fragment );
	}

	public void retryUpdate()
	{
		showSetupFragment( PinPlusFirmwareUploadOngoingFragment.class.getName() );
		// use a fixed load file block size in cable mode
		if ( getConnectionMode() == ConnectionMode.CABLE )
		{
			// Cable retries use a fixed block size of 100; other modes keep the controller's
			// current setting.
			mPinPlusFirmwareUpdateController.setLoadFileBlockSize( 100 );
		}

		mPinPlusFirmwareUpdateController.startFirmwareUpload();

	}

	@Subscribe
	public void handleFirmwareUpdateResult( PinPlusFirmwareUpdateResultEvent event )
	{
		Log.d( "handleFirmwareUpdateResult: " + event );
		onFirmwareUpdateResult( event.getResult() );
	}

	private void onFirmwareUpdateResult( PinPlusResultEvent.Result result )
	{
		String eventString;

		switch ( result )
		{
		case SUCCESS:

			// firmware update successful! reconnect to the reader
			if ( getConnectionMode() == ConnectionMode.CABLE && mSetupController.isLegacyAudioFirmware() )
			{
				// legacy audio firmware in cable mode: reconnect with a regular setup
				mIsFirmwareUpdateMode = false;
				eventString = "fw_update_successful_to_man";
			}
			else
			{
				eventString = "fw_update_successful";
				mIsFirmwareUpdateMode = true;
			}

			// After a successful update the flow reconnects: the fallback index restarts and
			// handleConnectionRequest scans again. Legacy audio firmware uses a regular setup,
			// which may include speed negotiation; otherwise the reconnect stays in
			// firmware-update mode.
			resetFragmentCounter();

			handleConnectionRequest();
			break;
		case CANCELLED:
			eventString = "fw_update_cancelled";
			showSetupFragment( PinPlusFirmwareUploadCancelledFragment.class.getName() );
			break;

		case FW_DOWNLOAD_FAILED:
			eventString = "fw_download_failed";
			showSetupFragment( PinPlusFirmwareUploadFailedFragment.class.getName() );
			break;

		// Every other result counts as a failed upload.
		default:
			eventString = "fw_update_failed";
			showSetupFragment( PinPlusFirmwareUploadFailedFragment.class.getName() );
			break;

		}

		// Each outcome is tracked once, together with the connection mode.
		mTracker.pinPlusEvent( eventString, getConnectionMode() );
	}

	public ReaderType getReaderType()
	{
		// Reader type and connection mode live only in the setup controller; these accessors just
		// delegate to it.
		return mSetupController.getReaderType();
	}

	public void setReaderType( ReaderType readerType )
	{
		mSetupController.setReaderType( readerType );
	}

	public ConnectionMode getConnectionMode()
	{
		return mSetupController.getConnectionMode();
	}

	public void setConnectionMode( ConnectionMode connectionMode )
	{
		mSetupController.setConnectionMode( connectionMode );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mIsActivityPaused = true;
	}

	/**
	 * Follows bond-state changes and pairing requests while an Air reader bonds. It stays
	 * registered until cleanAndFinish or onDestroy unregisters it.
	 */
	private void initBondingReceiver()
	{
		mBluetoothPairingReceiver = new BroadcastReceiver()
		{
			@TargetApi( 19 )
			public void onReceive( Context context, Intent intent )
			{
				String action = intent.getAction();
				final Bundle extras = intent.getExtras();
				switch ( action )
				{
				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
				{
					final BluetoothDevice device = extras.getParcelable( BluetoothDevice.EXTRA_DEVICE );
					final int prevState = extras.getInt( BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE );

					switch ( extras.getInt( BluetoothDevice.EXTRA_BOND_STATE ) )
					{
					case BluetoothDevice.BOND_NONE:
						// Only a drop from bonding to none is a failed bond. Any other change to
						// none is ignored.
						if ( prevState == BluetoothDevice.BOND_BONDING )
						{
							Log.w( "Bonding failed with " + device.getName() );
							mTracker.compatibilityEvent( "bonding_failed" );
						}
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.d( "Bonding to " + device.getName() );
						// While bonding, the pairing screen is shown. Once bonded, the connecting
						// screen returns.
						showSetupFragment( PinPlusBtPairingFragment.class.getName() );
						break;
					case BluetoothDevice.BOND_BONDED:
						Log.d( "Bonded to " + device.getName() );
						// bonding finished, so we can connect now
						showSetupFragment( PinPlusConnectFragment.class.getName() );
						mTracker.compatibilityEvent( "bonding_successful" );
						break;
					}
					break;
				}

				case BluetoothDevice.ACTION_PAIRING_REQUEST:
					// after 500ms, point the user to the pairing request in the notification bar
					// if the activity is still in the foreground
					new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
					{

						@Override
						public void run()
						{
							// The runnable runs on the main looper, the same thread as onPause and
							// onResume, so it sees the current value of mIsActivityPaused.
							if ( !mIsActivityPaused )
							{
								mTracker.event( "debug", "air_pairing_background" );
								Toast.makeText( PinPlusSetupActivity.this, R.string.sumup_pairing_in_notification_bar, Toast.LENGTH_LONG ).show();
							}
						}
					}, 500 );
					break;
				}
			}
		};

		// Register for broadcasts on BluetoothAdapter state change and pairing requests
		IntentFilter filter = new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED );
		filter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			filter.addAction( BluetoothDevice.ACTION_PAIRING_REQUEST );
		}
		// The receiver is registered on the activity, so it has to be unregistered before the
		// activity is destroyed. The null checks at both unregister sites keep that to a single
		// call.
		registerReceiver( mBluetoothPairingReceiver, filter );
	}

}
