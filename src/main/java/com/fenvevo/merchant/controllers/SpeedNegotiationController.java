/*
 * Runs a speed negotiation with a cable-connected PIN Plus reader and stores the resulting
 * settings. startNegotiation creates the negotiation, registers for reader events and starts
 * detection. The ready event triggers doNegotiation, and reader responses and errors are forwarded
 * to the negotiation. Its callback ends in onSuccess or onFailure, which unregister the listeners
 * and post a ResultEvent on the bus. Static helpers pick a configuration for the current device
 * and estimate its duration, and fetchConfigurations downloads configuration data.
 */
package com.fenvevo.merchant.controllers;

import android.content.Context;
import android.os.Build;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.Models.SpeedNegotiationConfigurations;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.SpeedNegotiation;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.SpeedNegotiationInfo;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class SpeedNegotiationController implements EventDispatcher.kcEventListener {

    @Inject
    protected UserModel mUserModel;

    @Inject
    protected ReaderLibManager mReaderLibManager;

    @Inject
    protected EventTracker mTracker;

    private final String mEventListenerKey;
    private SpeedNegotiation mSpeedNegotation;
    private final Context mContext;
    private NetworkUtils.DownloadTask mDownloadConfigurationTask;
    private SpeedNegotiationConfigurations.Configuration mConfiguration;
    private long mStartedAtMs;

    public SpeedNegotiationController(Context context) {
        // Each instance gets its own random key, which registerListeners and unRegisterListeners
        // both use to identify this controller's registrations.
        mEventListenerKey = UUID.randomUUID().toString();
        // Fills the three @Inject fields through the injection adapter; they are null until this
        // call returns.
        CoreState.Instance().inject(this);
        mContext = context;
    }

    /**
     * Looks up the filters listed for the device model and returns the "default" configuration
     * when there are none. Otherwise the first filter whose matchesLe and matchesGe both accept
     * the running SDK level names the configuration, so list order decides between overlapping
     * filters. If no filter matches, "default" is used again. Example: filters for configs A then
     * B, both accepting SDK 28, give A.
     */
    public static SpeedNegotiationConfigurations.Configuration getConfigurationForDevice(SpeedNegotiationConfigurations configurations) {
        List<SpeedNegotiationConfigurations.Filter> filters = configurations.getDevices().get(Build.MODEL);
        if (filters == null) {
            return configurations.getConfigurations().get("default");
        }
        for (SpeedNegotiationConfigurations.Filter filter : filters) {
            filter.getConfig();
            if (filter.matchesLe(Build.VERSION.SDK_INT) && filter.matchesGe(Build.VERSION.SDK_INT)) {
                return configurations.getConfigurations().get(filter.getConfig());
            }
        }
        return configurations.getConfigurations().get("default");
    }

    @Override
    public void onEvent(kcEvent event) {
        // Any hot-plug event, whether the reader was plugged in or out, aborts the negotiation.
        if (event instanceof CardReaderHotPluggedEvent) {
            Log.e("User removed device during Firmware update: PluggedIn: "+ ((CardReaderHotPluggedEvent) event).getPluggedIn());
            abort();
        } else if (event instanceof CardReaderReadyEvent) {
            // The ready device is cast to PinPlusReaderDevice, matching the PINPLUS_GMX type
            // requested in startNegotiation.
            PinPlusReaderDevice device = (PinPlusReaderDevice) ((CardReaderReadyEvent) event).getDevice();
            doNegotiation(device);
        } else if (event instanceof CardReaderErrorEvent) {
            // Errors and responses go to mSpeedNegotation, which startNegotiation creates before
            // registering listeners, so it is set whenever these events arrive.
            mSpeedNegotation.onError(((CardReaderErrorEvent) event).getReaderResponses());
        } else if (event instanceof CardReaderResponseEvent) {
            mSpeedNegotation.onResponse(((CardReaderResponseEvent) event).getReaderResponses());
        } else {
            new StringBuilder("Unkown event received: ").append(event);
        }
    }


    @Override
    public void registerListeners() {
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderHotPluggedEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderReadyEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderErrorEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderResponseEvent.class);
    }

    @Override
    public void unRegisterListeners() {
        mReaderLibManager.rmvListener(mEventListenerKey);
    }

    /**
     * The negotiation and configuration are stored before listeners are registered and detection
     * starts, because the ready event leads to doNegotiation, which reads both.
     */
    public void startNegotiation(SpeedNegotiationConfigurations.Configuration config) {
        mSpeedNegotation = new SpeedNegotiation(mContext, CoreState.getBus());
        mConfiguration = config;
        registerListeners();
        mReaderLibManager.detectCardReader(ReaderType.PINPLUS_GMX, ConnectionMode.CABLE);
    }

    private void doNegotiation(final PinPlusReaderDevice device) {
        // Reader settings use a cable connection with Manchester on and OpenSL off, and take
        // voice-recognition mode from the configuration.
        final ReaderParameters parameters = new ReaderParameters.Builder()
                .setConnectionMode(ConnectionMode.CABLE)
                .setUseManchester(true)
                .setUseVoiceRecognitionMode(mConfiguration.getUseVoiceRec())
                .setUseOpenSL(false)
                .create();

        // The transmit and receive start and target values come straight from the configuration.
        final NegotiationParameters negotiationParameters = new NegotiationParameters(
                mConfiguration.getTxStart(),
                mConfiguration.getRxStart(),
                mConfiguration.getTxTarget(),
                mConfiguration.getRxTarget()
        );

        // Start time for the duration that saveResults reports to the tracker.
        mStartedAtMs = System.currentTimeMillis();
        try {
            mSpeedNegotation.newNegotiatedPinPlusReaderDevice(device, parameters, negotiationParameters, new SpeedNegotiation.Callback() {
                @Override
                public void onAborted(PinPlusReaderDevice device, SpeedNegotiationInfo info) {
                    onFailure();
                }

                @Override
                public void onStateChange(PinPlusReaderDevice device, SpeedNegotiationInfo info, SpeedNegotiation.State state) {
                    new StringBuilder("onStateChange() ").append(state);
                    // Only a return to IDLE counts as completion; other states are ignored.
                    if (state == SpeedNegotiation.State.IDLE) {
                        onSuccess(info);
                    }
                }

                @Override
                public void onError(PinPlusReaderDevice device, SpeedNegotiationInfo info, SpeedNegotiation.Error error) {
                    new StringBuilder("onError() ").append(error);
                    onFailure();
                }

                @Override
                public void onProcessedMessage(PinPlusReaderDevice readerDevice, SpeedNegotiationInfo info, ReaderQualityIndicatorEvent qualityIndicatorEvent) {

                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException thrown while starting the negotiation is logged and reported as a
            // failure instead of propagating.
            Log.e("Error during speed negotiation", e);
            onFailure();
        }
    }

    /**
     * Shared end path for the abort and error callbacks and for exceptions in doNegotiation; it
     * saves nothing.
     */
    public void onFailure() {
        unRegisterListeners();
        CoreState.getBus().post(new ResultEvent(false));
    }

    /**
     * Results are saved before the successful ResultEvent is posted, so subscribers that read the
     * Manchester preferences see the new values.
     */
    public void onSuccess(SpeedNegotiationInfo info) {
        new StringBuilder("Speed negotiation finished!").append(info);
        unRegisterListeners();
        saveResults(info);
        CoreState.getBus().post(new ResultEvent(true));
    }

    private void saveResults(SpeedNegotiationInfo info) {
        // Reports the merchant code, the receive and transmit dividers, the voice-recognition flag
        // and the milliseconds elapsed since doNegotiation started.
        mTracker.speedNegotiationEvent(
                mUserModel.getMerchantCode(),
                info.getRxDivider(),
                info.getTxDivider(),
                info.getParameters().isUseVoiceRecognitionMode(),
                System.currentTimeMillis() - mStartedAtMs
        );
        final ManchesterPreferences preferences = new ManchesterPreferences(
                info.getRxDivider(),
                info.getTxDivider(),
                info.getParameters().isUseVoiceRecognitionMode()
        );
        // The same dividers and flag are persisted in the user preferences.
        CoreState.Instance().getUserPreferences().setManchesterPreferences(preferences);
    }

    public void fetchConfigurations(String configEndpoint, NetworkUtils.DownloadTask.Callback callback) {
        // Any pending download is cancelled first, so at most one task is held at a time.
        cancelDownload();
        mDownloadConfigurationTask = new NetworkUtils.DownloadTask(callback);
        mDownloadConfigurationTask.execute(configEndpoint);
    }

    /**
     * Does nothing when no download is held; otherwise cancels it, allowing interruption, and
     * clears the reference.
     */
    public void cancelDownload() {
        if (mDownloadConfigurationTask != null) {
            mDownloadConfigurationTask.cancel(true);
            mDownloadConfigurationTask = null;
        }
    }

    public void abort() {
        // Does nothing if startNegotiation was never called; otherwise aborts the negotiation and
        // has the reader manager forget the device.
        if (mSpeedNegotation != null) {
            mSpeedNegotation.abort();
            mReaderLibManager.forgetDevice();
        }
    }

    public static int getDurationForConfigMinutes(SpeedNegotiationConfigurations.Configuration config) {
        double correction = 0.3; // magic number correction of formula
        // Adds the receive and transmit gaps between start and target, each scaled by 0.3, then
        // truncates. Example: rx 10 to 4 and tx 8 to 3 give 6*0.3 + 5*0.3 = 3.3, which becomes 3
        // minutes. A total of 1.8 truncates to 1 and is raised to 2.
        double minutes = (config.getRxStart() - config.getRxTarget()) * correction + (config.getTxStart() - config.getTxTarget()) * correction;
        return  Math.max(2, (int)minutes); // give at least 2 minutes
    }

    /**
     * Bus event posted by onSuccess and onFailure to report the outcome.
     */
    public static class ResultEvent {
        boolean mIsSuccessful;
        public ResultEvent(boolean isSuccesful) {
            mIsSuccessful = isSuccesful;
        }

        public boolean isSuccessful() {
            return mIsSuccessful;
        }
    }
}
