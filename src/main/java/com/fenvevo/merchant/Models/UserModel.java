/*
 * Holds the signed-in merchant's state: the access token, the parsed user details, the VAT and
 * shelf sub-models, and a lazily created holder of affiliate request data. Login and detail-update
 * actions are posted through rpcManager. Replies for login, logout and get-details come back to
 * onEvent, which stores the token and details, refreshes the VAT model from the same reply, and
 * re-sends them as model events to this dispatcher's own listeners. The constructor registers the
 * listeners and reset removes them. The many getters that read mUserDetails throw
 * NullPointerException until a login or details reply has been processed.
 */
package com.fenvevo.merchant.Models;

import androidx.annotation.Nullable;

import com.fenvevo.adyen.AdyenCredentials;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetShelfDetails;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLoginWithAccessToken;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLoginWithPassword;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateDetails;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetVats;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLogin;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLogout;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.DetailsUpdatedEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONObject;

public class UserModel extends EventDispatcher<kcEvent> implements EventDispatcher.kcEventListener {

    /**
     * Error kinds returned by getEventKind and kcEventError.getKind. processErrorEvent clears the
     * token only for ERROR_LOGIN.
     */
    private static final int ERROR_UNKNOWN = 0;
    private static final int ERROR_LOGIN = 1;
    private static final int ERROR_LOGOUT = 2;
    /**
     * Random key under which all three rpcManager listeners of this instance are added, so
     * unRegisterListeners can remove them with one rmvListener call.
     */
    private final String mEventListenerKey = UUID.randomUUID().toString();
    /**
     * A non-null value means logged in. It is set from a login reply and cleared on a login error.
     */
    protected String mAccessToken;
    private rpcManager mRpcManager;
    /**
     * Replaced as a whole by updateUserDetails, and null until the first login or details reply.
     */
    private UserDetails mUserDetails;
    protected VatsModel mVatsModel;
    protected ProductShelvesModel mShelvesModel;
    /**
     * Created on the first call to APIInformation(), and dropped by clearAPIInformation or reset.
     */
    private APIInformation mApiInformation;

    /**
     * Maps a failed rpc event to an error kind by its class. For example, a failed rpcEventLogin
     * gives 1, while any other class, such as a plain rpcEventGetDetails, is logged and gives 0.
     */
    public static int getEventKind(rpcEvent event) {
        int kind;
        if (event instanceof rpcEventLogin) {
            kind = ERROR_LOGIN;
        } else if (event instanceof rpcEventLogout) {
            kind = ERROR_LOGOUT;
        } else {
            Log.e("Unknown event class: " + event.getClass().getSimpleName());
            kind = ERROR_UNKNOWN;
        }
        return kind;
    }

    public AdyenCredentials getAdyenCredentials() {
        return mUserDetails.getUser().getAdyenCredentials();
    }

    /**
     * Receives the injected rpcManager. initialize then builds the sub-models before registering,
     * so registerListeners registers them too.
     */
    @Inject
    public UserModel(rpcManager theRpcManager) {
        mRpcManager = theRpcManager;
        initialize();
    }

    /**
     * Creates fresh VAT and shelf models, then registers this model and both sub-models for
     * events. The sub-models must exist first, because registerListeners skips null ones.
     */
    public void initialize() {
        mVatsModel = new VatsModel();
        mShelvesModel = new ProductShelvesModel();
        registerListeners();
    }

    /**
     * Creates the holder lazily, so callers always get a non-null instance that persists until
     * clearAPIInformation or reset.
     */
    public APIInformation APIInformation() {
        if (mApiInformation == null) {
            mApiInformation = new APIInformation();
        }
        return mApiInformation;
    }

    public void clearAPIInformation() {
        mApiInformation = null;
    }

    /**
     * Stops event delivery to this model and its sub-models and drops the API information. The
     * access token and user details are left as they are.
     */
    public void reset() {
        unRegisterListeners();
        mApiInformation = null;
    }

    /**
     * Depends only on the token, not on whether user details have arrived.
     */
    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    public void setAccessToken(String s) {
        mAccessToken = s;
    }

    public void clearAccessToken() {
        setAccessToken(null);
    }

    protected UserDetails getUserDetails() {
        return mUserDetails;
    }

    public UserDetails.Business getBusiness() {
        return mUserDetails.getBusiness();
    }

    public String getMerchantCode() {
        return getBusiness().getMerchantCode();
    }

    public String getBusinessName() {
        return getBusiness().getBusinessName();
    }

    /**
     * Reads through business and country, so it throws NullPointerException until details have
     * arrived.
     */
    public String getBusinessCountryCode() {
        return getBusiness().getCountry().getIsoCode();
    }

    public String getServerCurrencyCode() {
        return getBusiness().getCountry().getCurrency().getCode();
    }

    public boolean isAdvancedModeOn() {
        return getAdvancedModeFeatureSetting().isEnabled();
    }

    /**
     * True if mobile payment may be changed, if any checkout preference has a reader that needs
     * setup, or if reader payment may be changed and there are at least two preferences. For
     * example, reader change allowed with one preference and no such reader gives false.
     */
    public boolean isPaymentSettingAllowed() {
        return getMobilePaymentFeatureSetting().isChangeAllowed()
                || containsReaderWithSetup(getCheckoutPreferences())
                || (getReaderPaymentFeatureSetting().isChangeAllowed()
                && (getCheckoutPreferences().size() > 1));
    }

    public boolean isPrintingUnavailable() {
        return mUserDetails.getSettings().isPrintersUnavailable();
    }

    /**
     * Stops at the first preference that includes any of the three reader kinds checked. An empty
     * list gives false.
     */
    private boolean containsReaderWithSetup(List<CheckoutPreference> checkoutPreferences) {
        for (CheckoutPreference checkoutPreference : checkoutPreferences) {
            if (checkoutPreference.includesPinPlusGmx() ||
                    checkoutPreference.includesPinPlusAir() ||
                    checkoutPreference.includesMiuraAdyenReader()) {
                return true;
            }
        }
        return false;
    }

    public FeatureSetting getCashPaymentFeatureSetting() {
        return mUserDetails.getSettings().getCashPayment();
    }

    public FeatureSetting getMobilePaymentFeatureSetting() {
        return mUserDetails.getSettings().getMobilePayment();
    }

    public FeatureSetting getAdvancedModeFeatureSetting() {
        return mUserDetails.getSettings().getAdvancedMode();
    }

    public FeatureSetting getReaderPaymentFeatureSetting() {
        return mUserDetails.getSettings().getReaderPayment();
    }

    public FeatureSetting getBarcodeScannerFeatureSetting() {
        return mUserDetails.getSettings().getBarcodeScanner();
    }

    public FeatureSetting getReferralFeatureSetting() {
        return mUserDetails.getSettings().getReferral();
    }

    public FeatureSetting getTippingFeatureSetting() {
        return mUserDetails.getSettings().getTipping();
    }

    public boolean isEmployeesEnabled() {
        return mUserDetails.getSettings().isEmployeesEnabled();
    }

    /**
     * Builds an English-language Locale for the business's ISO country code and asks it for the
     * display name. Only if that returns null does it fall back to the server's English name, or
     * to an empty string.
     */
    public String getLocalisedBusinessCountryName() {
        String localCountryCode = getBusinessCountryCode();
        Locale locale = new Locale("en", localCountryCode);
        String displayCountry = locale.getDisplayCountry();

        if (displayCountry == null) {
            displayCountry = validate(getBusiness().getCountry().getEnName());
        }

        return displayCountry;

    }

    public int getSelectedCheckoutPreferenceId() {
        return mUserDetails.getSettings().getCheckoutPreferenceId();
    }

    /**
     * Linear search for the preference whose id equals the selected id. It returns null when none
     * matches, including when the list is empty.
     */
    @Nullable
    public CheckoutPreference getSelectedCheckoutPreference() {
        int selectedPref = getSelectedCheckoutPreferenceId();
        for (CheckoutPreference pref : getCheckoutPreferences()) {
            if (selectedPref == pref.getId()) {
                return pref;
            }
        }

        return null;
    }

    /**
     * Returns null when no preference matches. When one does, the search runs twice.
     */
    public ReaderType getSelectedReaderType() {
        if (getSelectedCheckoutPreference() == null) {
            return null;
        }

        return getSelectedCheckoutPreference().getReaderType();
    }

    public List<CheckoutPreference> getCheckoutPreferences() {
        return mUserDetails.getCheckoutPreferences();
    }

    public String getSupportPhoneNumber() {
        return mUserDetails.getData().getSupportPhone().getUnformatted();
    }

    public String getUserVisibleSupportPhoneNumber() {
        return mUserDetails.getData().getSupportPhone().getFormatted();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public VatsModel getVatsModel() {
        return mVatsModel;
    }

    public ProductShelvesModel getShelvesModel() {
        return mShelvesModel;
    }

    /**
     * Posts a password login with responseHandler attached. The token is stored only later, when a
     * login reply is processed in processLoginEvent.
     */
    public void logInWithPassword(String email, String password, boolean autoLogin, RpcEventProgressHelper.RpcEventHandler responseHandler) {
        mRpcManager.postAction(new rpcActionLoginWithPassword(email, password, autoLogin), true, null, responseHandler);
    }

    /**
     * Logs in with the token held in APIInformation, not mAccessToken. If the holder did not exist
     * yet, this call creates it, and the token sent is null.
     */
    public void logInWithAccessToken(RpcEventProgressHelper.RpcEventHandler responseHandler) {
        mRpcManager.postAction(new rpcActionLoginWithAccessToken(APIInformation().getAccessToken()), true, null, responseHandler);
    }

    /**
     * Uses the single-argument postAction, so no handler is attached here.
     */
    public void fetchUserShelves() {
        mRpcManager.postAction(new rpcActionGetShelfDetails());
    }

    /**
     * Posts only when a token is present, and the reply goes through UpdateDetails, whose
     * onSuccess stores the new details. When logged out, nothing is posted and the handler gets
     * nothing from this call.
     */
    public void sendUserDetailsUpdate(rpcActionUpdateDetails action, RpcEventProgressHelper.RpcEventHandler handler) {
        if (isLoggedIn()) {
            mRpcManager.postAction(action, true, null, new UpdateDetails(handler));
        } else {
            Log.e("changeSetting - User is not logged in");
        }
    }

    public boolean getServerSetting_IncludingVat() {
        return mUserDetails.getSettings().isIncludeVat();
    }

    /**
     * Complete means the server sent no signup block, or sent one with a null url.
     */
    public boolean isDashboardSignupComplete() {
        return getDashboardSignupUrl() == null;
    }

    @Nullable
    public String getDashboardSignupUrl() {
        if (mUserDetails.getData().getSignup() == null) {
            return null;
        }
        return mUserDetails.getData().getSignup().getUrl();
    }

    @Nullable
    public String getCompleteSignupLabel() {
        if (mUserDetails.getData().getSignup() == null) {
            return null;
        }
        return mUserDetails.getData().getSignup().getLabel();
    }

    /**
     * A missing signup block gives false, so signup is never enforced without one.
     */
    public boolean isSignupEnforced() {
        return mUserDetails.getData().getSignup() != null
                && mUserDetails.getData().getSignup().isEnforced();
    }

    public List<Field> getTerminalDescriptionFields() {
        return mUserDetails.getDescription();
    }

    public List<Double> getTipRates() {
        return mUserDetails.getSettings().getTipRates();
    }

    public List<BrandingLogo> getBrandingLogos() {
        return mUserDetails.getData().getBrandingLogos();
    }

    /**
     * Order matters: the token is set first and the login event is sent last, so listeners see
     * isLoggedIn true and fresh details. If parsing fails, updateUserDetails throws and no login
     * event is sent, but the token is already set.
     */
    public void processLoginEvent(rpcEventLogin loginEvent) {
        setAccessToken(loginEvent.getAccessToken());
        updateUserDetails(loginEvent);
        sendEvent(new kcEventLogin());
    }

    /**
     * Parses the reply's user details and fails hard with IllegalStateException on malformed JSON.
     * It then copies data.merchant_vat_rates from the raw reply into a new object under the key
     * result and feeds that to the VAT model as an rpcEventGetVats, so one details reply also
     * refreshes the VAT rates.
     */
    private void updateUserDetails(rpcEventGetDetails details) {
        try {
            mUserDetails = details.getUserDetails();
        } catch (JsonParsingException e) {
            throw new IllegalStateException("Fatal error parsing user details");
        }

        Object vatsResult = jsonUtil.getObject(details.getResultObject(), "data.merchant_vat_rates");
        JSONObject vatsJsonObject = new JSONObject();

        jsonUtil.setObject(vatsJsonObject, "result", vatsResult);

        // With no VAT model, the rates are only logged, while the user details stay updated.
        if (getVatsModel() != null) {
            getVatsModel().recover(new rpcEventGetVats(vatsJsonObject));
        } else {
            Log.e("Vats model seems to be null");
        }
    }

    @Override
    public void onEvent(kcEvent event) {
        // Only network events are handled; any other type passes through with no action.
        switch (event.getType()) {
            case kEventType_network:
                rpcEvent rpcevent = (rpcEvent) event;
                // Errors are checked first, so a failed login never reaches processLoginEvent.
                if (rpcevent.isError()) {
                    processErrorEvent(new kcEventError(rpcevent));
                } else if (event instanceof rpcEventLogin) {
                    processLoginEvent((rpcEventLogin) rpcevent);
                } else if (event instanceof rpcEventGetDetails) {
                    onUserDetailsUpdateResponse((rpcEventGetDetails) rpcevent);
                } else if (event instanceof rpcEventLogout) {
                    sendEvent(new kcEventLogout());
                }
        }
    }

    /**
     * A login error clears the token, so isLoggedIn turns false. Every error is then re-sent to
     * this model's listeners.
     */
    private void processErrorEvent(kcEventError event) {
        if (ERROR_LOGIN == event.getKind()) {
            clearAccessToken();
        }
        sendEvent(event);
    }

    /**
     * Shared by onEvent and UpdateDetails.onSuccess. It stores the details, notifies this
     * dispatcher's listeners, then posts DetailsUpdatedEvent on the global bus.
     */
    private void onUserDetailsUpdateResponse(rpcEventGetDetails detailsResponse) {
        updateUserDetails(detailsResponse);
        sendEvent(new kcEventUpdateSettings());
        CoreState.getBus().post(new DetailsUpdatedEvent());
    }

    /**
     * Adds this model for the three reply types under one key, then registers the sub-models. The
     * null checks cover a call made before initialize has built them.
     */
    @Override
    public void registerListeners() {
        mRpcManager.addListener(mEventListenerKey, this, rpcEventLogin.class);
        mRpcManager.addListener(mEventListenerKey, this, rpcEventLogout.class);
        mRpcManager.addListener(mEventListenerKey, this, rpcEventGetDetails.class);

        if (mShelvesModel != null)
            mShelvesModel.registerListeners();

        if (mVatsModel != null)
            mVatsModel.registerListeners();
    }

    @Override
    public void unRegisterListeners() {
        mRpcManager.rmvListener(mEventListenerKey);

        if (mShelvesModel != null)
            mShelvesModel.unRegisterListeners();

        if (mVatsModel != null)
            mVatsModel.unRegisterListeners();
    }

    /**
     * True only after setApiInformationPopulated(true). The call creates the holder if it is
     * missing.
     */
    public boolean isAffiliateTransaction() {
        return APIInformation().isApiInformationPopulated();
    }

    public static class kcEventLogin extends kcModelEvent {
    }

    public static class kcEventLogout extends kcModelEvent {
    }

    /**
     * Error event whose kind comes from the wrapped rpc event's class, through getEventKind.
     */
    public static class kcEventError extends kcModelEvent.kcModelErrorEvent {
        public kcEventError(rpcEvent event) {
            super(event);
        }

        @Override
        public int getKind() {
            return getEventKind(getEventObject());
        }
    }

    public static class kcEventUpdateSettings extends kcModelEvent {
    }

    /**
     * Progress handler for detail updates. A success stores and broadcasts the new details through
     * the same path onEvent uses.
     */
    protected class UpdateDetails extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> {
        public UpdateDetails(final RpcEventProgressHelper.RpcEventHandler rpcHandler) {
            super(rpcHandler);
        }

        @Override
        public void onError(rpcEvent event) {

        }

        @Override
        public void onSuccess(rpcEventGetDetails event) {
            onUserDetailsUpdateResponse(event);
        }
    }

    /**
     * Turns null into an empty string and passes any other value through.
     */
    protected static String validate(String string) {
        return string != null ? string : "";
    }

    /**
     * Mutable holder for affiliate request values and the callback target for returning a result.
     * Only UserModel can create it, since the constructor is private, and it does so through
     * APIInformation().
     */
    public class APIInformation {
        /**
         * Constants that callers can compare with getCallbackType; setCallbackType itself accepts
         * any string.
         */
        public static final String TYPE_ACTIVITY_FOR_RESULT = "activity_for_result";
        public static final String TYPE_CALLBACK_ACTIVITY = "callback_activity";
        public static final String TYPE_CALLBACK_URL = "callback_url";

        /**
         * Text request fields start empty rather than null, unlike the token, transaction id and
         * callback fields.
         */
        private String mAffiliateKey = "";
        private String mAppId = "";
        private String mReceiptPhoneNumber = "";
        private String mReceiptEmailAddress = "";
        private String mCurrencyCode = "";
        /**
         * getAdditionalInfo returns this map itself, not a copy.
         */
        private Map<String, String> mAdditionalInfo = new HashMap<>();
        private int mFailedResultCode;
        private boolean mApiInformationPopulated;
        private String mAccessToken;
        private String mForeignTransactionId;
        private String mCallbackActivity;
        private String mCallbackUrlSuccess;
        private String mCallbackUrlFailure;
        private boolean mIsStartedFromOldApi;
        private String mCallbackUrl;
        private String mCallbackType;

        private APIInformation() {

        }

        public void setAffiliateKey(String affiliateKey) {
            mAffiliateKey = affiliateKey;
        }

        public void setAccessToken(String accessToken) {
            mAccessToken = accessToken;
        }

        public void setForeignTransactionId(String foreignTransactionId) {
            mForeignTransactionId = foreignTransactionId;
        }

        public void setAppId(String appId) {
            mAppId = appId;
        }

        public void setReceiptPhoneNumber(String receiptPhoneNumber) {
            mReceiptPhoneNumber = receiptPhoneNumber;
        }

        public void setReceiptEmailAddress(String receiptEmailAddress) {
            mReceiptEmailAddress = receiptEmailAddress;
        }

        public void setCurrency(String currency) {
            mCurrencyCode = currency;
        }

        /**
         * Merges rather than replaces, so a repeated key takes the newest value; a null map throws
         * NullPointerException.
         */
        public void addAdditionalInfo(Map<String, String> additionalInfo) {
            mAdditionalInfo.putAll(additionalInfo);
        }

        public void setFailedResultCode(int failedResultCode) {
            mFailedResultCode = failedResultCode;
        }

        public void setApiInformationPopulated(boolean apiInformationPopulated) {
            mApiInformationPopulated = apiInformationPopulated;
        }

        public void setCallbackActivity(String callbackActivity) {
            mCallbackActivity = callbackActivity;
        }

        public void setCallbackUrls(String callbackUrlSuccess, String callbackUrlFailure) {
            mCallbackUrlSuccess = callbackUrlSuccess;
            mCallbackUrlFailure = callbackUrlFailure;
        }

        public void setCallbackUrl(String callbackUrl) {
            mCallbackUrl = callbackUrl;
        }

        public String getAffiliateKey() {
            return mAffiliateKey;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getAppId() {
            return mAppId;
        }

        public String getReceiptPhoneNumber() {
            return mReceiptPhoneNumber;
        }

        public String getReceiptEmailAddress() {
            return mReceiptEmailAddress;
        }

        public String getCurrency() {
            return mCurrencyCode;
        }

        public Map<String, String> getAdditionalInfo() {
            return mAdditionalInfo;
        }

        public String getForeignTransactionId() {
            return mForeignTransactionId;
        }

        /**
         * Stays 0 unless it has been set.
         */
        public int getFailedResultCode() {
            return mFailedResultCode;
        }

        public boolean isApiInformationPopulated() {
            return mApiInformationPopulated;
        }

        public String getCallbackActivity() {
            return mCallbackActivity;
        }

        public String getCallbackUrlForSuccess() {
            return mCallbackUrlSuccess;
        }

        public String getCallbackUrlForFailure() {
            return mCallbackUrlFailure;
        }

        public String getCallbackUrl() {
            return mCallbackUrl;
        }

        public boolean isStartedFromOldApi() {
            return mIsStartedFromOldApi;
        }

        public void setIsStartedFromOldApi(boolean isStartedFromOldApi) {
            mIsStartedFromOldApi = isStartedFromOldApi;
        }

        /**
         * Leaves out the access token, transaction id, old-API flag, single callback url and
         * callback type.
         */
        @Override
        public String toString() {
            return "APIInformation{" +
                    "mAffiliateKey='" + mAffiliateKey + '\'' +
                    ", mAppId='" + mAppId + '\'' +
                    ", mReceiptPhoneNumber='" + mReceiptPhoneNumber + '\'' +
                    ", mReceiptEmailAddress='" + mReceiptEmailAddress + '\'' +
                    ", mCurrencyCode='" + mCurrencyCode + '\'' +
                    ", mAdditionalInfo=" + mAdditionalInfo +
                    ", mFailedResultCode=" + mFailedResultCode +
                    ", mApiInformationPopulated=" + mApiInformationPopulated +
                    ", mCallbackActivity='" + mCallbackActivity + '\'' +
                    ", mCallbackUrlSuccess='" + mCallbackUrlSuccess + '\'' +
                    ", mCallbackUrlFailure='" + mCallbackUrlFailure + '\'' +
                    '}';
        }

        public String getCallbackType() {
            return mCallbackType;
        }

        public void setCallbackType(String callbackType) {
            mCallbackType = callbackType;
        }
    }
}
