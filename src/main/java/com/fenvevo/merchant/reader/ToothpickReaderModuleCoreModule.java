/*
 * Declares how the card-reader module's scope supplies its context, HTTP client, location
 * services, image loader, controllers, helpers, preferences and receipts client. Most bindings are
 * lazy: providers and class bindings run only when the scope first needs that type. The location
 * branch, by contrast, is fixed once, when this module is constructed. The ImageLoader and
 * receipts providers fetch other bindings back through ReaderModuleCoreState.Instance(), so that
 * state must already resolve from a scope holding this module before those providers first run.
 * Every provider captures the constructor's context.
 */
package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenvevo.base.common.config.model.Configuration;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.controllers.PaymentController;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScannerFactory;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.device.model.MobileDeviceInfo;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.LocationHelper;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.helpers.ReaderPreferencesMigrationHelper;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationServicesHealthTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader;
import com.fenvevo.merchant.reader.network.SSLOkHttpClientFactory;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.util.PermissionUtils;
import com.fenvevo.receipts.core.ReceiptsAPI;
import com.fenvevo.receipts.core.ReceiptsService;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import toothpick.config.Module;

/**
 * Bindings for module.
 */
public class ToothpickReaderModuleCoreModule extends Module {
    public ToothpickReaderModuleCoreModule(Context context) {
        // Binds the exact object passed in, and the providers below capture the same reference, so
        // whichever Context the caller supplies is the one every consumer sees.
        bind(Context.class).toInstance(context);
        // providesSingletonInScope makes the scope call this provider once and reuse the resulting
        // client for every later request, including the lookups made by the ImageLoader and
        // receipts providers.
        bind(OkHttpClient.class)
                .toProviderInstance(new Provider<OkHttpClient>() {
                    @Override
                    public OkHttpClient get() {
                        try {
                            return SSLOkHttpClientFactory.get(context);
                        } catch (GeneralSecurityException | IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .providesSingletonInScope();
        // The platform location service is fetched here, at module construction, and bound as a
        // fixed instance rather than being looked up on each injection.
        bind(LocationManager.class).toInstance(getLocationManager(context));
        // singletonInScope gives every consumer in this scope one shared tracker instance.
        bind(LocationServicesHealthTracker.class).singletonInScope();

        // Use the Google location services only when Play services report success (0)
        if (LocationHelper.hasGoogleLocationServicesAPI()) {
            GoogleApiAvailability playServicesAvailability = GoogleApiAvailability.getInstance();
            // Only a result of exactly 0 takes the Google branch. For example, when the helper
            // reports the API but Play services return any non-zero code, AndroidLocationManager
            // is bound instead.
            if (playServicesAvailability.isGooglePlayServicesAvailable(context) == 0) {
                // The fused client and settings client are bound only on this branch. On the
                // fallback branches the scope has no binding for either type.
                bind(FusedLocationProviderClient.class).toInstance(LocationServices.getFusedLocationProviderClient(context));
                bind(SettingsClient.class).toInstance(LocationServices.getSettingsClient(context));
                // The fully qualified name separates the module's own location manager type from
                // android.location.LocationManager, which is bound above.
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .to(GoogleLocationServicesManager.class)
                        .instancesInScope();
            } else {
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .to(AndroidLocationManager.class)
                        .instancesInScope();
            }
        } else {
            // When the Google location API is absent, Play services are not queried at all and the
            // platform-based manager is chosen directly.
            bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                    .to(AndroidLocationManager.class)
                    .instancesInScope();
        }
        // ImageLoader.getInstance returns one process-wide loader, so initialization happens at
        // most once per process. If other code has already initialized it, that configuration is
        // returned untouched and the OkHttp downloader below is never applied.
        bind(ImageLoader.class)
                .toProviderInstance(new Provider<ImageLoader>() {
                    @Override
                    public ImageLoader get() {
                        final ImageLoader imageLoader = ImageLoader.getInstance();
                        if (imageLoader.isInited()) {
                            return imageLoader;
                        } else {
                            // Defaults set here apply to every display call that passes no options
                            // of its own; both memory and disk caching are on.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true).build();
                            // Asking ReaderModuleCoreState for the OkHttpClient can trigger the
                            // client provider above, so the downloader shares that single client.
                            imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                                    .defaultDisplayImageOptions(options)
                                    .imageDownloader(new OkHttpImageDownloader(
                                            context,
                                            ReaderModuleCoreState.Instance().get(OkHttpClient.class)))
                                    .build());
                            return imageLoader;
                        }
                    }
                })
                .providesSingletonInScope();
        // A self-binding with instancesInScope: each injection gets a new controller whose
        // dependencies resolve from this scope.
        bind(EmvCardReaderController.class)
                .to(EmvCardReaderController.class)
                .instancesInScope();
        bind(rpcManager.class)
                .toProviderInstance(new Provider<rpcManager>() {
                    @Override
                    public rpcManager get() {
                        return null;
                    }
                });
        // There is no providesSingletonInScope, so this provider runs on every injection. Whether
        // instances are shared therefore depends entirely on ReaderCoreManager.getInstance.
        bind(ReaderCoreManager.class)
                .toProviderInstance(new Provider<ReaderCoreManager>() {
                    @Override
                    public ReaderCoreManager get() {
                        return ReaderCoreManager.getInstance(context);
                    }
                });
        // Each of these six types gets one instance shared across the scope, so the preference and
        // identity state they hold is common to all consumers.
        bind(ReaderPreferencesManager.class).singletonInScope();
        bind(IdentityPreferencesManager.class).singletonInScope();
        bind(IdentityModel.class).singletonInScope();
        bind(AffiliateModel.class).singletonInScope();
        bind(ReaderAffiliateHelper.class).singletonInScope();
        bind(ReaderConfigurationModel.class).singletonInScope();
        // Without a scope modifier, each injection of either setup controller creates a new
        // object.
        bind(CardReaderSetupController.class).to(CardReaderSetupController.class);
        bind(CardReaderFirmwareUpdateController.class)
                .to(CardReaderFirmwareUpdateController.class);
        bind(ReaderQualityIndicatorEventHandler.class)
                .to(ReaderQualityIndicatorEventHandler.class)
                .instancesInScope();
        bind(BtTroubleshootingModel.class)
                .to(BtTroubleshootingModel.class)
                .instancesInScope();
        bind(CardReaderMetricsHelper.class)
                .to(CardReaderMetricsHelper.class)
                .instancesInScope();
        // BluetoothHelper is rebuilt on every injection, while BluetoothStateChangeHelper below is
        // also new per injection but created in this scope.
        bind(BluetoothHelper.class).to(BluetoothHelper.class);
        bind(BluetoothStateChangeHelper.class)
                .to(BluetoothStateChangeHelper.class)
                .instancesInScope();
        // The provider runs on each request, but Android returns the same SharedPreferences object
        // for the same file name within a process, so callers still share one private preferences
        // file.
        bind(SharedPreferences.class)
                .toProviderInstance(new Provider<SharedPreferences>() {
                    @Override
                    public SharedPreferences get() {
                        return context.getSharedPreferences(
                                "kaching_user_preferences",
                                Context.MODE_PRIVATE);
                    }
                });
        // A bare bind registers the class as itself, so each injection constructs a new instance
        // through its factory.
        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);
        bind(PaymentController.class).singletonInScope();
        bind(CardReaderBTSmartDiscoveryController.class).singletonInScope();
        bind(CardReaderHelper.class).singletonInScope();

        // Consumers ask for the contract interface and receive a new BtTroubleshootingPresenter
        // each time.
        bind(BtTroubleshootingContract.Presenter.class)
                .to(BtTroubleshootingPresenter.class);

        bind(CardReaderPaymentFlowController.class).singletonInScope();

        // Built once for the scope, so the token and merchant code read by initReceiptsApi are
        // fixed at the first request; later identity changes do not reach this kept instance.
        bind(ReceiptsService.class)
                .toProviderInstance(new Provider<ReceiptsAPI>() {
                    @Override
                    public ReceiptsAPI get() {
                        return initReceiptsApi(context);
                    }
                })
                .providesSingletonInScope();

        // Both permission helpers are shared singletons within the scope.
        bind(PermissionUtils.class).singletonInScope();
        bind(PermissionDialogHelper.class).singletonInScope();
    }

    private LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Collects the OAuth token and merchant code from the scope's IdentityModel, the host from
     * ReaderModuleCoreState, device details, and the shared HTTP client, then builds the receipts
     * API from them. It is reached only through the ReceiptsService provider.
     */
    private ReceiptsAPI initReceiptsApi(Context context) {
        IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
        String oAuth2Token = identityModel.getAccessToken();
        String receiptsHost = ReaderModuleCoreState.getReceiptsUrl();
        String merchantCode = identityModel.getMerchantCode();
        Configuration configuration = new Configuration(oAuth2Token, receiptsHost, merchantCode);
        MobileDeviceInfo deviceInformationProvider = new MobileDeviceInfo();
        // The builder takes its fields positionally, so swapping two string arguments would
        // compile but send the wrong device data.
        DeviceInformation deviceInformation = new DeviceInformation.Builder(
            deviceInformationProvider.getLanguage(),
            deviceInformationProvider.getDeviceId(),
            deviceInformationProvider.getDeviceManufacturer(),
            deviceInformationProvider.getDeviceModel(),
            deviceInformationProvider.getSystemName(),
            deviceInformationProvider.getSystemVersion(),
            deviceInformationProvider.getAppVersionName(context),
            deviceInformationProvider.getBundleIdentifier(context))
            .build();
        // Reuses the single scoped client, so receipts requests go through the same client as
        // image downloads.
        OkHttpClient httpClient = ReaderModuleCoreState.Instance().get(OkHttpClient.class);
        return new ReceiptsAPI.Builder(configuration, deviceInformation, httpClient).build();
    }


}
