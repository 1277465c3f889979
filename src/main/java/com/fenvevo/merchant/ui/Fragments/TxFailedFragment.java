/*
 * Shows the failure or cancellation screen of a checkout and decides what happens next. Static
 * factories map a message and TransactionStatus to a ScreenType plus string resources, or take a
 * server Screen for DYNAMIC. onCreate restores these, onCreateView adjusts views by type, and
 * onActivityCreated fills the text. The polling type posts status requests on the bus every two
 * seconds until screens or UNKNOWN arrive. A status still PENDING after thirty seconds triggers a
 * cancel request, whose result may restart polling. Dismiss and back both reset the order's
 * transaction details and finish the activity.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetTransactionStatus;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.util.OSUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import icepick.Icepick;
import icepick.State;

import javax.inject.Inject;

public class TxFailedFragment extends CheckoutFragment {

    /**
     * When mErrorCode equals this value, Dismiss also starts the expired-token login flow.
     */
    private final static int STATUS_INVALID_ACCESS_TOKEN = 1000;

    private Long mPendingSinceMs;

    @Inject
    ImageLoader mImageLoader;

    /**
     * Picked by the factory methods; decides which views setupTypeRelatedComponents changes and
     * whether polling starts.
     */
    @State ScreenType mType;

    @State int mScreenTitleRes;

    /**
     * A resource id of 0 means none; setTextViewValue then hides the view unless a text message is
     * given.
     */
    @State int mFirstErrorMessageRes;

    @State int mSecondErrorMessageRes;

    /**
     * Server text for the first line; when non-empty it wins over mFirstErrorMessageRes.
     */
    @State String mErrorMessage;

    /**
     * Only compared with STATUS_INVALID_ACCESS_TOKEN; the two-argument newInstance leaves it at 0.
     */
    @State int mErrorCode;

    /**
     * Set only for DYNAMIC; non-null switches onActivityCreated to populateUiFromScreenData and
     * makes getTitle return the screen's title.
     */
    @State
    Screen mScreenData;

    @Inject
    UserModel mUserModel;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed poll
     * requests.
     */
    private Handler uiHandler = new Handler();

    private View mWaitForServerView;

    private ImageView mImageView;

    private Button mDismissButton;

    private TextView mFirstMessage;

    private TextView mSecondMessage;

    /**
     * The sticky IO error banner shown while polling; non-null means one is already up, so
     * repeated IO errors don't stack banners.
     */
    private Crouton crouton;

    public TxFailedFragment() {
        // Injection happens in the constructor, so mImageLoader and mUserModel are set before
        // onCreate runs.
        CoreState.Instance().inject(this);
    }

    /********************************************************************************/
    static enum ScreenType {
        /**
         * STATIC_POLL polls the server for a status, STATIC_WAIT_FOR_SERVER_CANCEL shows only a
         * progress view, STATIC_READER_NOT_DETECTED shows the support number, and DYNAMIC takes
         * its content from a Screen.
         */
        STATIC_GENERIC_CANCEL, STATIC_POLL, STATIC_READER_NOT_DETECTED,
        STATIC_READER_ERROR, STATIC_OTHER, STATIC_WAIT_FOR_SERVER_CANCEL, DYNAMIC
    }

    /********************************************************************************/
    public static TxFailedFragment newInstance(String errorMessage, TransactionStatus transactionStatus) {
        // Error code 0 never matches STATUS_INVALID_ACCESS_TOKEN, so Dismiss won't open login.
        return newInstance(errorMessage, transactionStatus, 0);
    }

    /********************************************************************************/
    public static TxFailedFragment newInstance(String errorMessage, TransactionStatus transactionStatus, int errorCode) {
        // if server don't send the error message, so we set the local one
        if ((TransactionStatus.CANCELLED_IN_APP_LOCAL == transactionStatus) && TextUtils.isEmpty(errorMessage)) {
            return newInstanceForGenericCancel();
        }

        // The cancel checks apply only when the server sent no message. For example,
        // CANCELLED_IN_APP with an empty message gives the wait-for-server screen, while with a
        // non-empty message it falls through to STATIC_OTHER and shows that text.
        if ((TransactionStatus.CUSTOMER_ENTRY_CANCELLED == transactionStatus
                || TransactionStatus.CANCELLED_IN_APP == transactionStatus) &&
                TextUtils.isEmpty(errorMessage)) {
            return newInstanceForWaitForServerCancel();
        }

        // Connection loss and unexpected response ignore the message and both lead to the polling
        // screen.
        if (TransactionStatus.SERVER_CONNECTION_LOST == transactionStatus) {
            return newInstanceForConnectionLost();
        }

        if (TransactionStatus.READER_ERROR == transactionStatus)  {
            return newInstanceForReaderError();
        }

        if (TransactionStatus.READER_NOT_DETECTED == transactionStatus) {
            return newInstanceForReaderNotDetected();
        }

        if (TransactionStatus.UNEXPECTED_RESPONSE == transactionStatus) {
            return newInstanceForUnexpectedResponse();
        }

        // Any other status, null included, shows the given message under the payment failure
        // title; an empty message leaves the first line hidden.
        return new TxFailedFragmentBuilder(ScreenType.STATIC_OTHER).errorMessage(errorMessage)
                .errorCode(errorCode)
                .screenTitleRes(R.string.L10N_Payment_Failure).build();
    }

    /********************************************************************************/
    public static TxFailedFragment newInstance(Screen data) {
        // No resource ids are set here, so all text and the title come from the Screen in
        // onActivityCreated.
        return new TxFailedFragmentBuilder(ScreenType.DYNAMIC).screenData(data).build();
    }

    /********************************************************************************/
    private static TxFailedFragment newInstanceForReaderError() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_READER_ERROR).screenTitleRes(R.string.transaction_cancelled_generic)
                .firstErrorMessageRes(R.string.transaction_cancelled_reader_error)
                .secondErrorMessageRes(R.string.transaction_cancelled_reader_error_detail).build();
    }

    /********************************************************************************/
    private static TxFailedFragment newInstanceForWaitForServerCancel() {
        // Only a title is set, so both message lines stay hidden, and setupTypeRelatedComponents
        // swaps the middle content for the progress view.
        return new TxFailedFragmentBuilder(
                ScreenType.STATIC_WAIT_FOR_SERVER_CANCEL)
                .screenTitleRes(R.string.transaction_cancelled_generic).build();
    }

    /********************************************************************************/
    private static TxFailedFragment newInstanceForGenericCancel() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_GENERIC_CANCEL).screenTitleRes(R.string.transaction_cancelled_generic)
                .firstErrorMessageRes(R.string.transaction_cancelled_generic)
                .secondErrorMessageRes(R.string.transaction_cancelled_card_not_charged).build();
    }

    /********************************************************************************/
    public static TxFailedFragment newInstanceForConnectionLost() {
        return new TxFailedFragmentBuilder(ScreenType.STATIC_POLL).screenTitleRes(R.string.sumup_connection_lost)
                .firstErrorMessageRes(R.string.transaction_connection_lost)
                .secondErrorMessageRes(R.string.transaction_message_checking_status).build();
    }

    /********************************************************************************/
    public static TxFailedFragment newInstanceForUnexpectedResponse() {
        // The same polling screen as connection loss, with a different title and first line.
        return new TxFailedFragmentBuilder(ScreenType.STATIC_POLL).screenTitleRes(R.string.sumup_error)
                .firstErrorMessageRes(R.string.transaction_unexpected_response)
                .secondErrorMessageRes(R.string.transaction_message_checking_status).build();
    }

    /********************************************************************************/
    private static TxFailedFragment newInstanceForReaderNotDetected() {
        // No message resources are set; the reader-detection block in setupTypeRelatedComponents
        // supplies the text.
        return new TxFailedFragmentBuilder(
                ScreenType.STATIC_READER_NOT_DETECTED)
                .screenTitleRes(R.string.sumup_error).build();
    }

    /********************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved @State fields are restored first and the builder arguments are applied after
        // them, so anything injectArguments assigns takes precedence.
        Icepick.restoreInstanceState(this, savedInstanceState);
        TxFailedFragmentBuilder.injectArguments(this);
    }

    /********************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_failed, container, false);

        mImageView = (ImageView) view.findViewById(R.id.fail_image);
        mFirstMessage = (TextView) view.findViewById(R.id.first_message);
        mSecondMessage = (TextView) view.findViewById(R.id.second_message);
        mWaitForServerView = view.findViewById(R.id.progress_wait_for_server);

        mDismissButton = (Button) view.findViewById(R.id.btn_dismiss);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We need to send a callback with the failed response, if
                // user press anything that
                // closes the app, come from affiliate.
                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    // The failure is reported before the activity closes, whenever API information
                    // is populated.
                    sendAffiliateResponseFailed();
                }

                // For the expired-token code, login is started and the order data cleaned; the
                // reset below then runs for every code.
                if (STATUS_INVALID_ACCESS_TOKEN == mErrorCode) {
                    LoginActivity.startForExpiredAccessToken(true);
                    cleanOrderTransactionDataAndFinish();
                }

                resetTransactionAndFinish();
            }
        });

        // Runs after every view field is assigned, because it toggles those views and may send the
        // first poll at once.
        setupTypeRelatedComponents(view);

        return view;
    }

    /********************************************************************************/
    public void sendGetTransactionStatusRequestEvent() {
        // Each request gets a new GetTransactionStatusResponseHandler, whose retry calls this
        // method again, which forms the poll loop.
        SendGetTransactionStatusRequest event = new SendGetTransactionStatusRequest(null, new GetTransactionStatusResponseHandler());
        CoreState.getBus().post(event);
    }

    /********************************************************************************/
    private void cancelTransaction() {
        // Cancels with reason UNKNOWN; CancelResponseHandler then either polls again, shows the
        // not-processed message, or forwards returned screens.
        SendCancelPaymentEvent event = new SendCancelPaymentEvent(EmvCancelReason.UNKNOWN, new CancelResponseHandler());
        CoreState.getBus().post(event);
    }

    /********************************************************************************/
    private void setupTypeRelatedComponents(View view) {
        // Polling hides the image and Dismiss, shows the progress view, and sends the first
        // request during view creation.
        if (mType == ScreenType.STATIC_POLL) {
            mImageView.setVisibility(View.GONE);
            mDismissButton.setVisibility(View.GONE);
            mWaitForServerView.setVisibility(View.VISIBLE);

            sendGetTransactionStatusRequestEvent();
        }

        if (mType == ScreenType.STATIC_READER_NOT_DETECTED) {
            mImageView.setImageResource(R.drawable.chipsig_not_detected);
            view.findViewById(R.id.reader_detection_error).setVisibility(View.VISIBLE);

            TextView phoneNumber = (TextView) view.findViewById(R.id.call_support_message);
            // The support message view may be missing from the layout, so it is null-checked.
            if (phoneNumber != null) {
                // Auto-linking is enabled only on devices with telephony, so the number only
                // becomes a tap target where a call can be made.
                if (canHandlePhoneCalls()) {
                    phoneNumber.setAutoLinkMask(Linkify.ALL);
                }
                // The mask must be set before setText, since links are created when the text is
                // set; the support number from mUserModel is formatted into the resource string.
                phoneNumber.setText(getResources().getString(R.string.transaction_cancelled_reader_detection_failed_detail,
                                mUserModel.getUserVisibleSupportPhoneNumber()));
                if (canHandlePhoneCalls()) {
                    // swapSpans must follow setText, when the tel: spans exist; the view listener
                    // also sends taps outside the link to the dialer.
                    swapSpans(phoneNumber);
                    phoneNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPhoneNumberClicked();
                        }
                    });
                }
            }
        }

        // Unlike STATIC_POLL, this type sends no request itself; it only shows the progress view
        // with no Dismiss button.
        if (mType == ScreenType.STATIC_WAIT_FOR_SERVER_CANCEL) {
            mImageView.setVisibility(View.GONE);
            mDismissButton.setVisibility(View.GONE);
            view.findViewById(R.id.middle_container).setVisibility(View.GONE);
            mWaitForServerView.setVisibility(View.VISIBLE);
        }
    }

    /********************************************************************************/
    protected void showTransactionNotProcessedMessage() {
        // Turns a waiting screen back into a failure screen that can be dismissed, undoing the
        // hiding done in setupTypeRelatedComponents.
        getActivity().setTitle(R.string.transaction_cancelled_generic);
        mImageView.setImageResource(R.drawable.ic_failed);
        mFirstMessage.setText(R.string.transaction_not_processed_desc);
        mSecondMessage.setText(R.string.transaction_not_processed_details);

        mDismissButton.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mWaitForServerView.setVisibility(View.GONE);
    }

    /********************************************************************************/
    private class CancelResponseHandler extends RpcEventProgressHelper.ResponseHandler {
        @Override
        public void onError(rpcEvent event) {
            // After an IO error the cancel's outcome is unknown, so status polling resumes; any
            // other error is treated as final.
            if (event.isIOError()) {
                sendGetTransactionStatusRequestEvent();
            } else {
                // The response can arrive after the activity is gone, and touching views then
                // would fail.
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }

                showTransactionNotProcessedMessage();
            }
        }

        @Override
        public void onSuccess(rpcEvent event) {
            // A successful cancel returns screens as a result string, which is passed on through
            // the bus.
            CheckoutScreensReceivedEvent checkoutScreensReceivedEvent = new CheckoutScreensReceivedEvent(event.getResultString());
            CoreState.getBus().post(checkoutScreensReceivedEvent);
        }
    }

    /********************************************************************************/
    protected void onPhoneNumberClicked() {
        OSUtils.startIntentDialAction(getActivity());
    }

    /********************************************************************************/
    // Replaces the auto-linked "tel:" spans so that taps go through onPhoneNumberClicked()
    private void swapSpans(TextView tv) {
        // Relies on setText with an auto-link mask storing spannable text, which the cast
        // requires.
        Spannable current = (Spannable) tv.getText();
        URLSpan[] URLSpans = tv.getUrls();
        for (final URLSpan span : URLSpans) {
            // Only tel: links are replaced, and each new ClickableSpan takes the exact range of
            // the span it replaces; a number at characters 20 to 32 stays at 20 to 32.
            if (span.getURL().toString().startsWith("tel:")) {
                current.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onPhoneNumberClicked();
                    }
                }, current.getSpanStart(span), current.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                current.removeSpan(span);
            }
        }
    }

    /********************************************************************************/
    private boolean canHandlePhoneCalls() {
        // Needs an attached activity; it is only called during view setup.
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /********************************************************************************/
    private void resetTransactionAndFinish() {
        // The shared order's transaction details are cleared before finishing, so a later checkout
        // starts fresh.
        OrderModel.Instance().resetTransactionDetails();
        getActivity().finish();
    }

    /********************************************************************************/
    private class GetTransactionStatusResponseHandler extends RpcEventProgressHelper.ResponseHandler {

        /**
         * With 2000 ms between requests and a 30000 ms PENDING limit, about fifteen PENDING
         * replies arrive before the cancel; request time adds to each gap.
         */
        private static final int POLL_FREQUENCY_MS = 2000;
        private static final int MAX_WAIT_IN_PENDING = 30000;

        /****************************************************************************/
        public void retry() {
            // Ends the loop once the activity is gone or finishing, so no further request is
            // scheduled.
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendGetTransactionStatusRequestEvent();
                }
            }, POLL_FREQUENCY_MS);
        }

        /********************************************************************************/
        @Override
        public void onError(rpcEvent event) {
            // Any error, IO or not, schedules another poll; the loop ends only through onSuccess
            // or a finishing activity.
            retry();
        }

        /********************************************************************************/
        @Override
        public void showErrorMessage(rpcEvent event){
            // IO errors show one Crouton with duration -1, so it stays up, instead of the default
            // display; other errors use the base handling.
            if (event.isIOError()) {
                if (crouton == null && getActivity() != null && !getActivity().isFinishing()) {
                    TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.crouton_error, null);
                    textView.setText(R.string.error_io);
                    crouton = Crouton.make(getActivity(), textView);
                    crouton.setConfiguration(new Configuration.Builder().setDuration(-1).build());
                    crouton.show();
                }
                return;
            }
            super.showErrorMessage(event);
        }

        /********************************************************************************/
        @Override
        public void onSuccess(rpcEvent event) {
            rpcEventGetTransactionStatus statusEvent = (rpcEventGetTransactionStatus) event;

            // Any reply means the connection works again, so the banner is removed and the field
            // cleared, letting a later IO error show a new one.
            Crouton.cancelAllCroutons();
            crouton = null;

            // Checked before the status is read, so no bus events or UI changes follow once the
            // fragment is detached.
            if (getActivity() == null) {
                return;
            }

            // Screens mean the server has a final outcome; it is forwarded and polling stops.
            if (statusEvent.hasScreens()) {
                CompleteTransactionEvent certainStatusEvent = new CompleteTransactionEvent(statusEvent.getTransactionId(),
                        statusEvent.getTransactionStatus(),
                        statusEvent.getResultString());
                CoreState.getBus().post(certainStatusEvent);
                return;
            }

            // UNKNOWN ends polling with the not-processed message.
            if (statusEvent.getTransactionStatus() == TransactionStatus.UNKNOWN) {
                showTransactionNotProcessedMessage();
                return;
            }

            // The first PENDING only records the time and falls through to retry; later ones
            // cancel once over 30000 ms have passed. For example, with the first PENDING at t=0, a
            // reply at 30500 calls cancelTransaction and CancelResponseHandler takes over.
            if (statusEvent.getTransactionStatus() == TransactionStatus.PENDING){
                if (mPendingSinceMs != null) {
                    if (System.currentTimeMillis() - mPendingSinceMs > MAX_WAIT_IN_PENDING) {
                        cancelTransaction();
                        return;
                    } else {
                        retry();
                        return;
                    }
                } else {
                    mPendingSinceMs = System.currentTimeMillis();
                }
            }

            // Reached by the first PENDING and by any other status without screens, both of which
            // keep polling.
            retry();
        }
    };

    /********************************************************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views exist. DYNAMIC fragments carry mScreenData; every
        // static type fills from resource ids.
        if (null == mScreenData) {
            populateUiFromLocalResources();
        } else {
            populateUiFromScreenData();
        }
    }

    /********************************************************************************/
    private void populateUiFromLocalResources() {
        // Every static factory sets a title resource, so this id is never 0 here.
        getActivity().setTitle(mScreenTitleRes);

        setTextViewValue(mFirstMessage, mErrorMessage, mFirstErrorMessageRes);
        // The second line never gets server text, so it shows only when a resource is set.
        setTextViewValue(mSecondMessage, null, mSecondErrorMessageRes);
    }

    /********************************************************************************/
    private void setTextViewValue(TextView tv, String message, int messageRes) {
        // For example, an empty message with resource 0 hides the view, and the message "Declined"
        // with any resource shows "Declined".
        if (TextUtils.isEmpty(message) && (messageRes == 0)) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(message)) {
            tv.setText(messageRes);
        } else {
            tv.setText(message);
        }
    }

    /********************************************************************************/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State fields so the type, texts and Screen survive recreation.
        Icepick.saveInstanceState(this, outState);
    }

    /********************************************************************************/
    private void populateUiFromScreenData() {
        getActivity().setTitle(mScreenData.getTitle());

        // The image is loaded through the inherited setUpImageView with the injected loader.
        setUpImageView(mScreenData, mImageLoader, mImageView, "failed");

        // A missing suppInfo key leaves that line's layout text as it is; the second line is made
        // visible only when message_text_2 is present.
        String message1 = mScreenData.getSuppInfo("message_text_1", String.class);
        if (message1 != null) {
            mFirstMessage.setText(message1);
        }

        String message2 = mScreenData.getSuppInfo("message_text_2", String.class);
        if (message2 != null) {
            mSecondMessage.setText(message2);
            mSecondMessage.setVisibility(View.VISIBLE);
        }

        ButtonData dismissButton = mScreenData.getButton("dismiss_button");
        if (dismissButton != null) {
            // Only the label changes; the click handling set in onCreateView stays.
            mDismissButton.setText(dismissButton.getName());
        }
    }

    /********************************************************************************/
    @Override
    public boolean handleOnBackPressed() {
        // We need to send a callback with the failed response, if
        // user press anything that
        // closes the app, come from affiliate.
        if (mUserModel.isAffiliateTransaction()) {
            // Back reports the failure when isAffiliateTransaction is true, then resets and
            // finishes; returning true marks the press as handled.
            sendAffiliateResponseFailed();
        }

        resetTransactionAndFinish();

        return true;
    }

    /********************************************************************************/
    @Override
    public String getTitle() {
        // Static screens return null here; their title is set on the activity directly.
        if (mScreenData != null) {
            return mScreenData.getTitle();
        }
        return null;
    }

    @Override
    protected boolean shouldShowTotalBar() {
        // Every failure screen hides the total bar.
        return false;
    }

}
