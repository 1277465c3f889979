/*
 * Holds process-wide application state behind a static singleton that the constructor installs.
 * This state includes the application context, the Dagger object graph, the Otto event bus,
 * preferences, controllers, the image folder and the API URLs of the fixed environment. init must
 * run before anything calls Instance(), since most static getters dereference the instance. The
 * constructor wires these parts in a fixed order and subscribes this object to the bus for generic
 * event logging and reader-library log events. The reader selection helpers derive the current
 * card reader and connection mode from the UserModel in the graph and from stored preferences.
 */
package com.fenvevo.merchant;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import androidx.annotation.Nullable;

import com.adyen.library.exceptions.AlreadyRegisteredException;
import com.adyen.library.real.LibraryReal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.fenvevo.android.logging.LogConfig;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Models.kcVat;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.Reporting.HockeyUtil;
import com.fenvevo.merchant.controllers.CheckoutFlowController;
import com.fenvevo.merchant.controllers.PaymentController;
import com.fenvevo.merchant.managers.PreferencesManager;
import com.fenvevo.merchant.util.EnvironmentUtil;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.model.BackendLogEvent;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import dagger.ObjectGraph;

import java.io.File;

public class CoreState {
    
    /**
     * The application context rather than the one passed in, so the long-lived singleton holds no
     * activity.
     */
    private Context mContext;
    private String mEnvironmentName;
    private String mApiBaseUrl;
    private String mApiTriangleUrl;
    private String mResetPasswordUrl;
    private String mApiTransactionGatewayUrl;
    private String mApiDashboardUrl;
    
    private static final String STATIC_URL = "https://static.merchant-app.example/";
    
    /**
     * Absolute path of the image folder; it ends with the file separator once the constructor
     * finishes.
     */
    private static String sImagePathDirectory;

    /**
     * Created in the constructor and null until init has run.
     */
    private static Bus bus;
    private PreferencesManager mUserPreferences = null;

    private CheckoutFlowController mCheckoutFlowController;
    private PaymentController mPaymentController;

    private ObjectGraph objectGraph;

    /**
     * Assigned as the first step of the constructor; a second init replaces it.
     */
    private static CoreState sInstance;
    
    /**
     * Set to true by the memory callback when the UI is hidden; only setAppInBackground clears it.
     */
    private boolean mAppInBackground;

    public static void init(Context context) {
        new CoreState(context);
    }
    
    public CoreState(Context context) {
        // Assigned first so that code reached from the later steps and calling Instance() gets
        // this object rather than null or an earlier one.
        sInstance = this;

        LogConfig.setLogLevel("WARN");
        mContext = context.getApplicationContext();
        mContext.getPackageName();
        getClass().getPackage().getName();
        // The graph must exist before inject, get or getReaderType are used.
        objectGraph = createDaggerGraph();
        
        initialiseImageLoader(mContext);

        // Picks the external files folder when external storage is mounted, and the cache folder
        // otherwise. If that throws, it falls back to the cache folder, and if that also throws,
        // to the bare package name as a relative path.
        try
        {
            File imagesFolder;
            if (isSdPresent()) {
                imagesFolder = mContext.getExternalFilesDir(null);
            } else {
                imagesFolder = mContext.getCacheDir();
            }
            sImagePathDirectory = imagesFolder.getAbsolutePath();
        }
        catch (Exception ex)
        {
            try
            {
                sImagePathDirectory = mContext.getCacheDir().getAbsolutePath();
            }
            catch (Exception ex2)
            {
                sImagePathDirectory = mContext.getPackageName();
            }
        }
        
        // The bus is created before this object registers on it, so its Subscribe methods receive
        // events, and before it is handed to the card reader library.
        bus = new Bus();
        bus.register(this);
        CardReaderManager.init(bus);

        // Appended after every fallback branch, so callers can concatenate a file name directly;
        // for example, a folder named images becomes images/.
        sImagePathDirectory += File.separator;
        new StringBuilder().append("sImagePathDirectory: ").append(sImagePathDirectory);

        sumUpInitialize();
        
        updateLocales();
        
        createControllers();
        
        new StringBuilder().append("     hockeyUpdates: ").append(isHockeyUpdates());
        new StringBuilder().append("hockeyCrashReports: ").append(isHockeyCrashReports());

        // The Adyen library is registered only for accounts marked as Adyen merchants, a flag set
        // by a successful Adyen login. A repeated registration throws AlreadyRegisteredException,
        // which is printed and otherwise ignored.
        if (getUserPreferences().isAdyenMerchant()) {
            try {
                LibraryReal.registerLib(mContext, "AdyenClient");
            } catch (AlreadyRegisteredException e) {
                e.printStackTrace();
            }
        }
        
        initComponentCallback();
        // The URL fields are filled last, so the URL getters return null if they are reached
        // during the earlier constructor steps.
        setUrls(EnvironmentUtil.getEnvironment("production"));
    }
    
    /**
     * Registers a callback on the application context that tracks backgrounding and reruns the
     * locale updates on configuration changes.
     */
    private void initComponentCallback() {
        mContext.registerComponentCallbacks(new ComponentCallbacks2() {
        
            @Override
            public void onTrimMemory(int level) {
                // The UI is no longer visible, so the app went to the background
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    mAppInBackground = true;
                }
            }
        
            @Override
            public void onLowMemory() {
        
            }
        
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // A configuration change, such as a new system language, notifies the VAT and time
                // helpers through updateLocales.
                CoreState.Instance().updateLocales();
            }
        });
    }
    
    public Context getContext() {
        return mContext;
    }
    
    public static String getCurrentEnvironmentName() {
        return Instance().mEnvironmentName;
    }
    
    public static String getApiBaseUrl() {
        return Instance().mApiBaseUrl;
    }
    
    public static String getApiTransactionGatewayUrl() { return Instance().mApiTransactionGatewayUrl; }
    
    public static String getApiTriangleUrl() {
        return Instance().mApiTriangleUrl;
    }
    
    public String getApiDashboardUrl() { return mApiDashboardUrl; }
    
    public static String getResetPasswordUrl() {
        return Instance().mResetPasswordUrl;
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount counts
     * as absent.
     */
    public static boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Always throws, so the environment chosen in the constructor stays fixed for the life of the
     * process.
     */
    public void setEnvironment(Environment environment) {
        // Changing the environment is not supported.
        throw new IllegalStateException("Environment changes not allowed");
    }

    /**
     * Derives every URL from the three environment URLs. Example: with an API URL A, the base
     * becomes A followed by api/0.1/, and a dashboard URL D yields D followed by reset_password.
     * Each source URL therefore needs its trailing slash.
     */
    private void setUrls(Environment mCurrentEnvironment) {
        String.format("Using environment: %s", mCurrentEnvironment);
        String apiUrl = mCurrentEnvironment.getApiUrl();
        String emvUrl = mCurrentEnvironment.getEmvUrl();
        String dashboardUrl = mCurrentEnvironment.getDashboardUrl();
        mEnvironmentName = mCurrentEnvironment.getName();
        mApiBaseUrl = apiUrl + "api/0.1/";
        mApiTriangleUrl = apiUrl;
        mApiTransactionGatewayUrl = emvUrl;
        mResetPasswordUrl = dashboardUrl + "reset_password";
        mApiDashboardUrl = dashboardUrl;
    }
    
    public void setAdyenEnvironment(String adyenEnvironmentName) {
        getUserPreferences().setKV("adyen_environment_name", adyenEnvironmentName);
    }
    
    /**
     * Returns the name saved through setAdyenEnvironment, or live when none was saved.
     */
    public String getAdyenEnvironment() {
        String ret = getUserPreferences().getString("adyen_environment_name", null);
        if (ret == null) {
            ret = "live";
        }
        return ret;
    }
    
    /**
     * Prefix match, so a name such as production-eu also counts as production.
     */
    public boolean isProductionEnvironment() {
        return getCurrentEnvironmentName().startsWith("production");
    }

    /**
     * Called once from the constructor; because it is protected, a subclass can supply different
     * modules.
     */
    protected ObjectGraph createDaggerGraph() {
        return ObjectGraph.create(
                new MerchantAppModule(mContext),
                new MerchantCoreModule(mContext),
                new MerchantUtilModule(mContext));
    }

    public void updateLocales() {
        kcVat.configChanged();
        TimeUtils.configChanged();
    }

    public static CoreState Instance() {
        return sInstance;
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    public PreferencesManager getUserPreferences() {
        if (mUserPreferences == null) {
            mUserPreferences = new PreferencesManager();
        }

        return mUserPreferences;
    }

    private void createControllers() {
        mCheckoutFlowController = new CheckoutFlowController();
        mPaymentController = new PaymentController();
    }

    private void sumUpInitialize() {
        OSUtils.initialize();
        kcVat.sNoVat.setLabel(mContext.getString(R.string.L10N_None));
    }

    public static String getImagesFolder() {
        return sImagePathDirectory;
    }
    
    /**
     * Returns an empty string if the package cannot be found.
     */
    public String getVersionText() {
        String versionName = "";
        
        try {
            versionName = mContext.getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        
        return versionName;
    }
    
    /**
     * Falls back to Integer.MAX_VALUE when the package lookup fails.
     */
    public int getVersionCode() {
        int versionCode = Integer.MAX_VALUE;
        
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        
        return versionCode;
    }
    
    /**
     * A literal substring replacement on the package name, not a pattern match, followed by the
     * optional version suffix.
     */
    public String getId(boolean isFull) {
        String appId = getContext().getPackageName();
        // Replaces every occurrence. Example: "com.kaching.app" becomes "com.fenvevo.app", and with
        // isFull it becomes "com.fenvevo.app (123)".
        appId = appId.replace("kaching", "sumup");
        
        if (isFull) {
            appId += " (" + getVersionCode() + ")";
        }
        
        return appId;
    }

    public static boolean areEnvironmentChangesAllowed()
    {
        // Environment changes are generally not allowed
        
        return false;
    }
    
    /**
     * Null until the constructor has run, and shared by every caller.
     */
    public static Bus getBus() {
        return bus;
    }
    
    /**
     * Subscribed to Object, so Otto delivers every event posted on this bus to this method.
     */
    @Subscribe
    public void logEvent(final Object event) {
        String message = event.getClass().getSimpleName() + ", details: " + event;
        String.format("%s event posted", message);
    }
    
    public static boolean isPrintingEnabled() {
        return true;
    }
    
    /**
     * Field-injects the given object from the graph; AdyenLibManager calls this from its own
     * constructor.
     */
    public void inject(Object object) {
        objectGraph.inject(object);
    }

    public ObjectGraph getGraph() {
        return objectGraph;
    }
    
    /**
     * Looks up an instance of the class from the graph; getReaderType uses this for UserModel.
     */
    public <T> T get(Class<T> serviceClass) {
        return objectGraph.get(serviceClass);
    }
    
    public CheckoutFlowController getCheckoutFlowController() {
        return mCheckoutFlowController;
    }
    
    public PaymentController getPaymentController() {
        return mPaymentController;
    }

    /**
     * ImageLoader is a process-wide singleton, so an earlier configuration is kept rather than
     * replaced.
     */
    private static void initialiseImageLoader(Context aContext) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            // Image loader already initialized.
            return;
        }

        // The default display options cache images both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration.Builder imageLoaderConfig = new ImageLoaderConfiguration.Builder(aContext).defaultDisplayImageOptions(options);

        imageLoader.init(imageLoaderConfig.build());
    }

    /**
     * Reads the selection from the UserModel held by the graph; null means no reader has been
     * chosen.
     */
    @Nullable
    public static ReaderType getReaderType() {
        return CoreState.Instance().get(UserModel.class).getSelectedReaderType();
    }
    
    /**
     * The PINPLUS_GMX and PINPLUS_AIR types read their mode from preferences, CHIPSIG is always
     * CABLE, and no selection gives null. Any other type, for example MIURA_ADYEN_READER, reaches
     * default and throws IllegalStateException.
     */
    @Nullable
    public static ConnectionMode getConnectionMode() {
        ReaderType readerType = getReaderType();
        if (readerType == null) {
            return null;
        }
        switch (readerType) {
            case PINPLUS_GMX:
                return Instance().getUserPreferences().getPinPlusGmxConnectionMode();
            case PINPLUS_AIR:
                return Instance().getUserPreferences().getPinPlusAirConnectionMode();
            case CHIPSIG:
                return ConnectionMode.CABLE;
            default:
                throw new IllegalStateException("Unknown reader type " + readerType);
        }
    }
    
    /**
     * True for either PINPLUS type, and false for null or any other type.
     */
    public static boolean isPinPlusSelected() {
        ReaderType readerType = getReaderType();
        if (readerType == null) {
            return false;
        }
        switch (readerType) {
            case PINPLUS_GMX:
            case PINPLUS_AIR:
                return true;
            default:
                return false;
        }
    }

    public static boolean isMiuraReaderSelected() {
        ReaderType readerType = CoreState.getReaderType();
        return (readerType != null && readerType == ReaderType.MIURA_ADYEN_READER);
    }
    
    public static boolean isChipSigReaderSelected() {
        return ReaderType.CHIPSIG == getReaderType();
    }
    
    public static boolean isPinPlusGMXSelected() {
        return ReaderType.PINPLUS_GMX == getReaderType();
    }
    public static boolean isPinPlusAirSelected() {
        return ReaderType.PINPLUS_AIR == getReaderType();
    }
    public static boolean isMiuraSelected() {
        return ReaderType.MIURA_ADYEN_READER == getReaderType();
    }
    /**
     * Air counts whatever its connection mode, while GMX counts only in BLUETOOTH_SMART mode.
     * Example: GMX with CABLE gives false, and Air with CABLE gives true.
     */
    public static boolean isPinPlusBluetoothReaderSelected() {
        return isPinPlusSelected() && (isPinPlusAirSelected() || isPinPlusGMXBtSmartSelected());
    }
    
    /**
     * Adds the Miura reader to the PINPLUS Bluetooth cases.
     */
    public static boolean isBluetoothReaderSelected() {
        return isPinPlusBluetoothReaderSelected() || isMiuraSelected();
    }

    /**
     * Compares the stored GMX connection mode with BLUETOOTH_SMART, so it is false whenever GMX is
     * not the selected type.
     */
    public static boolean isPinPlusGMXBtSmartSelected() {
        return isPinPlusGMXSelected() && CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.BLUETOOTH_SMART;
    }

    public static boolean isPinPlusGmxAudioSelected() {
        return isPinPlusGMXSelected() && CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.CABLE;
    }
    
    /**
     * Requires GMX in CABLE mode plus the stored Manchester library flag.
     */
    public static boolean isPinPlusGMXManchesterSelected() {
        return CoreState.isPinPlusGmxAudioSelected() && CoreState.Instance().getUserPreferences().getPinPlusUsesManchesterLib();
    }
    
    /**
     * For Air, true when its mode is BLUETOOTH_SMART. For GMX, true when either stored
     * reader-variant flag is set, whatever the GMX connection mode. Every other type, including
     * none, gives false.
     */
    public static boolean isWakeUpPinPlusBtSmartReader() {
        if (CoreState.getReaderType() == ReaderType.PINPLUS_AIR) {
            return CoreState.Instance().getUserPreferences().getPinPlusAirConnectionMode() == ConnectionMode.BLUETOOTH_SMART;
        } else if (CoreState.getReaderType() == ReaderType.PINPLUS_GMX) {
            return CoreState.Instance().getUserPreferences().getPinPlusIsWubleReader() ||
                   CoreState.Instance().getUserPreferences().getPinPlusIsPinCSRReader();
        }
        
        return false;
    }

    public static boolean isHockeyUpdates() {
        return false;
    }
    
    public static boolean isHockeyCrashReports() {
        return false;
    }
    
    /**
     * Defined as the negation of isSDK, so exactly one of the two is true.
     */
    public static boolean isApp() {
        return !isSDK();
    }
    public static boolean isSDK() {
        return StringUtils.containsIgnoreCase("sdkProd", "sdk");
    }
    public static boolean isSdkApp() {
        return StringUtils.containsIgnoreCase("sdkProd", "sdkapp");
    }
    public static boolean isProxyMode()
    {
        return false;
    }
    
    public boolean isDhlApp()
    {
        return false;
    }

    /**
     * Runs the general logout first, then clears the stored user name.
     */
    public static void logout() {
        Utils.logout();
        CoreState.Instance().getUserPreferences().setUserName(null);
    }
    
    /**
     * Clears both PINPLUS Bluetooth addresses and sets the GMX connection mode to NOT_SET; the Air
     * connection mode is left as stored.
     */
    public static void clearCardTerminalSettings() {
        CoreState.Instance().getUserPreferences().setPinPlusGmxBtSmartAddress(null);
        CoreState.Instance().getUserPreferences().setPinPlusGmxConnectionMode(ConnectionMode.NOT_SET);
        CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(null);
    }
    
    public void showHockeyAppUpdateNofiticationIfApplicable(Activity activity) {
        HockeyUtil.showHockeyAppUpdateNofiticationIfApplicable(activity);
    }
    
    public String getStaticUrl()
    {
        return STATIC_URL;
    }
    
    /**
     * Forwards each log event from the card reader library to the backend as a log action through
     * rpcManager.
     */
    @Subscribe
    public void onReaderLibLogEvent(BackendLogEvent event) {
        new StringBuilder().append("onReaderLibLogEvent()").append(event);
        rpcManager.Instance().postAction(new rpcActionLog(event.getMessage()));
    }
    
    public boolean isAppInBackground() {
        return mAppInBackground;
    }
    
    public void setAppInBackground(boolean value) {
        mAppInBackground = value;
    }

    /**
     * Immutable holder of a name and three base URLs, from which setUrls derives all the endpoint
     * URLs.
     */
    public static final class Environment {

        private final String mName;

        private final String mApiUrl;

        private final String mEmvUrl;

        private final String mDashboardUrl;

        public Environment(final String name, final String apiUrl, final String emvUrl, final String dashboardUrl) {
            mName = name;
            mApiUrl = apiUrl;
            mEmvUrl = emvUrl;
            mDashboardUrl = dashboardUrl;
        }

        public final String getName() {
            return mName;
        }

        public final String getApiUrl() {
            return mApiUrl;
        }

        public final String getEmvUrl() {
            return mEmvUrl;
        }

        public final String getDashboardUrl() {
            return mDashboardUrl;
        }
    }
}
