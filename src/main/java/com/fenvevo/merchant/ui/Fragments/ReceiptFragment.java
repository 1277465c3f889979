/*
 * Screen shown after a payment, or for resending an old one when the host activity is
 * ResendReceiptActivity, where the merchant enters a customer email and/or phone, sends a receipt
 * request and can print the receipt. onCreate restores saved fields and arguments and reads
 * receipt URLs from the optional server-driven Screen. onActivityCreated binds the views, applies
 * the screen data or a default title, and prefills the inputs. Text watchers decide when Send is
 * enabled, and sending posts a SendRequestReceiptEvent whose handler clears the order and
 * finishes. Printing is set up only once the options menu exists, and print results arrive as bus
 * events while the fragment is resumed.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendRequestReceiptEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.print.ReceiptPrintService;
import com.fenvevo.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingSucceededEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.Section;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.ResendReceiptActivity;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.PhoneNumberValidator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import icepick.Icepick;
import icepick.State;

import java.util.Map;

import javax.inject.Inject;

public class ReceiptFragment extends CheckoutFragment {
    /**
     * Request codes that tell the two contact-picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_PHONE_NUMBER = 2;
    private static final int REQUEST_CODE_PICK_EMAIL = 1;

    @Inject
    ImageLoader mImageLoader;

    @Inject
    EventTracker             mTracker;

    @Inject
    UserModel mUserModel;

    @State
    String                   mTransactionCode;

    @State
    Screen                   mScreenData;

    /**
     * Set before the first automatic print, so a recreated screen does not auto-print again.
     */
    @State
    boolean                  mHasAutoPrinted;

    /**
     * Taken from the screen's "receipt_urls" entry; stays null without screen data, which leaves
     * printing off for a non-historic transaction.
     */
    private Map<String, String> mTransactionReceiptUrls;

    private EditText        mEmail;
    private EditText        mPhone;
    private TextView        mSectionTitle;
    private ImageView       mImageView;
    private Button          mSendButton;
    private View            mEmailSection;
    private View            mPhoneSection;

    /**
     * Set only when the phone field carries validation; while null, getCountryCode falls back to
     * the business country.
     */
    private PhoneSpec    mPhoneSpec;
    /**
     * Starts true in onCreate, so a phone number alone can enable Send before the email field is
     * touched.
     */
    private boolean      mIsEmptyEmail;
    private MenuItem mPrinterItem;
    /**
     * Read in onDestroy so the receipt cache is kept while a print is still running.
     */
    private boolean  mIsPrinting;
    /**
     * Both flags are set by the text watchers and combined in setSendButtonState.
     */
    private boolean  mCanSubmitEmail;
    private boolean  mCanSubmitPhoneNumber;
    /**
     * Captured from the phone field so PhoneWatcher can restore it after showing the error colour.
     */
    private int      mDefaultEditTextColour;
    private View     mReceiptInputSection;
    private Button   mSkipButton;

    public static ReceiptFragment newInstance(String transactionCode) {
        return newInstance(transactionCode, null);
    }

    /**
     * The screen may be null; the builder stores both values as arguments, which injectArguments
     * reads back in onCreate.
     */
    public static ReceiptFragment newInstance(String transactionCode, Screen screen) {
        return new ReceiptFragmentBuilder(transactionCode)
                .screenData(screen)
                .build();
    }

    /**
     * Injection happens in the constructor, so the injected fields are set before any lifecycle
     * callback.
     */
    public ReceiptFragment() {
        CoreState.Instance().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        ReceiptFragmentBuilder.injectArguments(this);

        setHasOptionsMenu(true);
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if(mScreenData != null) {
            // Read here because setUpReceiptPrinting, run later from onCreateOptionsMenu, needs
            // these URLs.
            mTransactionReceiptUrls = mScreenData.getSuppInfo("receipt_urls", Map.class);
        }

        mIsEmptyEmail = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receipt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the views and default listeners first; populateUiFromScreenData then overrides
        // hints, labels and the send listener.
        setUpDefaultUiState();

        if(null == mScreenData) {
            // Without screen data, the title depends only on whether the host activity is the
            // resend one.
            int stringID = isHistoricTransaction()? R.string.fragment_resend_receipt : R.string.fragment_send_receipt;
            getActivity().setTitle(stringID);
        } else {
            populateUiFromScreenData();
        }

        // Populated API information takes priority: its phone and email fill the fields, and the
        // early return skips the order's phone. setText fires the watchers, so the Send button
        // state follows.
        final UserModel.APIInformation APIInformation = mUserModel.APIInformation();
        if(APIInformation.isApiInformationPopulated()) {
            mPhone.setText(APIInformation.getReceiptPhoneNumber());
            mEmail.setText(APIInformation.getReceiptEmailAddress());
            return;
        }

        // Only on a fresh start, so a recreated screen does not overwrite the field with the
        // order's phone.
        if(null == savedInstanceState) {
            final String phoneNumber = OrderModel.Instance().getCustomerPhone();
            if (!TextUtils.isEmpty(phoneNumber))
                mPhone.setText(phoneNumber);
        }
    }

    /**
     * Needs getView() to be non-null, so it can run only after onCreateView.
     */
    private void setUpDefaultUiState() {
        final View view = getView();
        mReceiptInputSection = view.findViewById(R.id.receipt_input_layout);
        mSectionTitle = (TextView) view.findViewById(R.id.receipt_title);
        mImageView = (ImageView) view.findViewById(R.id.top_image);
        mEmailSection = view.findViewById(R.id.receipt_email_layout);
        mEmail = (EditText) view.findViewById(R.id.receipt_email);
        mEmail.addTextChangedListener(new EmailWatcher());
        mPhoneSection = view.findViewById(R.id.receipt_phone_layout);
        mPhone = (EditText) view.findViewById(R.id.receipt_phone);
        mPhone.addTextChangedListener(new PhoneWatcher());
        mSendButton = (Button) view.findViewById(R.id.receipt_btn_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default send directive; replaced when the screen data defines its own send
                // button.
                handleSendReceipt(Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.REQUEST_RECEIPT));
            }
        });
        // Stays disabled until the watchers report usable input.
        mSendButton.setEnabled(false);

        mSkipButton = (Button) view.findViewById(R.id.receipt_btn_skip);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An affiliate response goes out only with API information, but the order is
                // cleared and the screen finished in either case.
                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    sendAffiliateResponseSuccessWithoutReceipt();
                }

                cleanOrderTransactionDataAndFinish();
                mTracker.receiptScreenEvent("skip_receipt");
            }
        });

        // A resend shows its own image, and Skip reads as Cancel.
        if (isHistoricTransaction()) {
            mImageView.setImageResource(R.drawable.receipt_resend);
            mSkipButton.setText(R.string.receipt_btn_cancel);
        }

        mDefaultEditTextColour = mPhone.getCurrentTextColor();

        // The pick buttons are hidden when no contact picker exists. Otherwise each starts
        // ACTION_PICK with a phone or email content type, and the chosen row is read back in
        // onActivityResult.
        if (!OSUtils.isContactPickerAvailable(getActivity())) {
            view.findViewById(R.id.pick_phone_contact).setVisibility(View.GONE);
            view.findViewById(R.id.pick_email_contact).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.pick_phone_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.receiptScreenEvent("pick_phone_contact");
                    final Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, REQUEST_CODE_PICK_PHONE_NUMBER);
                }
            });

            view.findViewById(R.id.pick_email_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.receiptScreenEvent("pick_email_contact");
                    final Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                    startActivityForResult(intent, REQUEST_CODE_PICK_EMAIL);
                }
            });
        }
    }

    /**
     * Enables the printer item only if printing is on globally, the user is not flagged
     * unavailable, there is something to print (a historic code or receipt URLs), and the print
     * service is enabled with a printer selected. Runs from onCreateOptionsMenu, so mPrinterItem
     * is set.
     */
    private void setUpReceiptPrinting() {
        boolean shouldEnableMenuItem = CoreState.isPrintingEnabled()
                && !mUserModel.isPrintingUnavailable();

        // If we've been passed the historic view transaction case, or the url of the receipt has been passed
        // we can print the receipt
        shouldEnableMenuItem = shouldEnableMenuItem && (isHistoricTransaction() || mTransactionReceiptUrls != null);
        shouldEnableMenuItem = shouldEnableMenuItem && (ReceiptPrintService.isPrintingEnabled()
                && ReceiptPrintService.isPrinterSelected());

        if (shouldEnableMenuItem) {
            mPrinterItem.setVisible(true);
        }
        else {
            mPrinterItem.setVisible(false);
        }

        // Auto-print applies only to new transactions and only once per saved state, printing the
        // configured number of copies.
        if (shouldEnableMenuItem && ReceiptPrintService.isAutoPrintingEnabled()
                && !isHistoricTransaction() && !mHasAutoPrinted) {
            mHasAutoPrinted = true;
            final int receiptCount = ReceiptPrintService.getReceiptPrintCount();
            String.format("Auto-printing %d receipts...", receiptCount);
            setPrintingInProgress(true);
            ReceiptPrintService.printReceiptForUrls(getActivity(), mTransactionReceiptUrls, receiptCount);
            mTracker.receiptScreenEvent("print_receipt", "automatic");
        }
        else if (shouldEnableMenuItem) {
            // Without auto-print, the receipt image is cached ahead of a manual print, by
            // transaction code or by URLs; onDestroy clears this cache unless a print is in
            // progress.
            if (isHistoricTransaction()) {
                ReceiptPrintService.cacheReceiptImageForTransactionCode(getActivity(), mTransactionCode);
            } else {
                ReceiptPrintService.cacheReceiptImageForUrls(getActivity(), mTransactionReceiptUrls);
            }
        }
    }

    /**
     * With no "receipt_input_section", the inputs and Send button are hidden and only Skip
     * remains.
     */
    private void populateUiFromScreenData() {
        getActivity().setTitle(mScreenData.getTitle());
        setUpImageView(mScreenData, mImageLoader, mImageView, "successful");

        final Section section = mScreenData.getSection("receipt_input_section");
        if(null == section) {
            mReceiptInputSection.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
            return;
        }

        // Uses the section's own title, else the screen's "message_text_2" text; an empty result
        // keeps the layout's title.
        final String title = getSectionTitle(section);
        if(!TextUtils.isEmpty(title)) {
            mSectionTitle.setText(title);
        }

        final Field emailField = section.getField("email");
        // A field missing from the section hides its whole layout.
        setUpInputField(emailField, mEmailSection, mEmail);

        final Field phoneField = section.getField("phone");
        setUpInputField(phoneField, mPhoneSection, mPhone);
        // The spec found here drives both phone validation and normalisation.
        getPhoneSpec(phoneField);

        final ButtonData sendButtonData = mScreenData.getButton("send_success_receipt_button");
        if(null != sendButtonData) {
            mSendButton.setText(sendButtonData.getName());
            // A server-defined send button sends its own directive in place of the default one.
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSendReceipt(sendButtonData.getDirective());
                }
            });

        }

        final ButtonData skipButtonData = mScreenData.getButton("skip_receipt_button");
        if(null != skipButtonData) {
            // Only the label changes; Skip keeps the handler set in setUpDefaultUiState.
            mSkipButton.setText(skipButtonData.getName());
        }
    }

    private void getPhoneSpec(Field phoneField) {
        if(phoneField != null && phoneField.getValidation() != null) {
            mPhoneSpec = phoneField.getValidation().getPhoneSpec();
        }
    }

    private String getSectionTitle(Section section) {
        if(!TextUtils.isEmpty(section.getTitle())) {
            return section.getTitle();
        }

        return mScreenData.getSuppInfo("message_text_2", String.class);
    }

    /**
     * A null field hides the layout; otherwise only the placeholder hint is applied.
     */
    private static void setUpInputField(Field field, View layout, TextView viewToPopulate) {
        if(null == field) {
            layout.setVisibility(View.GONE);
            return;
        }

        viewToPopulate.setHint(field.getPlaceholderText());
    }

    /**
     * Validity only changes the text colour; enabling needs just a non-empty field. For example,
     * "12" is shown in the error colour yet counts as submittable, and handleSendReceipt then asks
     * for confirmation.
     */
    private class PhoneWatcher extends Utils.AfterTextChangedOnlyTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            final boolean isValidPhone = PhoneNumberValidator.isPhoneValid(s.toString(), mPhoneSpec, getCountryCode());
            final int color = isValidPhone? mDefaultEditTextColour : getResources().getColor(R.color.sumup_error);
            mPhone.setTextColor(color);
            mCanSubmitPhoneNumber = s.length() > 0;
            setSendButtonState();
        }
    }

    /**
     * An empty email is tracked apart from a valid one, so a blank email does not block a
     * phone-only send.
     */
    private class EmailWatcher extends Utils.AfterTextChangedOnlyTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            mIsEmptyEmail = s.toString().isEmpty();
            mCanSubmitEmail = Utils.isEmailValid(s.toString());
            setSendButtonState();
        }
    }

    private void setSendButtonState() {
        // True for a valid email, or for a non-empty phone when the email is empty or valid. With
        // phone "0123" and email "abc" the result is false; clearing the email makes it true.
        final boolean enableSendButton = (mCanSubmitPhoneNumber && (mIsEmptyEmail || mCanSubmitEmail)) || mCanSubmitEmail;
        mSendButton.setEnabled(enableSendButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the @Subscribe handlers below are tied to the resumed
        // period.
        CoreState.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreState.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is kept while printing, since an ongoing print is still using it.
        if(!mIsPrinting) {
            ReceiptPrintService.clearCache();
        }
    }

    /**
     * An empty phone with a valid email sends at once, and so does a valid phone. Any other phone
     * shows a confirmation dialog, and the request is sent only if the user confirms.
     */
    private void handleSendReceipt(Directive directive) {
        final String phoneNumber = mPhone.getText().toString();
        if (phoneNumber.isEmpty() && mCanSubmitEmail) {
            sendReceiptRequest(directive);
            return;
        }

        final boolean isPhoneNumberValid = PhoneNumberValidator.isPhoneValid(phoneNumber, mPhoneSpec, getCountryCode());
        if (isPhoneNumberValid) {
            sendReceiptRequest(directive);
            return;
        }

        String countryCode = getCountryCode();
        Utils.showPhoneNumberConfimationDialog(getActivity(), phoneNumber, countryCode,
                mUserModel.getLocalisedBusinessCountryName(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReceiptRequest(directive);
                    }
                });
    }

    /**
     * The phone spec's local country wins over the merchant's business country.
     */
    private String getCountryCode() {
        String countryCode;
        if (mPhoneSpec != null) {
            countryCode = mPhoneSpec.getLocalCountry().getCountryCode();
        } else {
            countryCode = mUserModel.getBusinessCountryCode();
        }
        return countryCode;
    }

    /**
     * The email is always sent, even as an empty string. The phone is added only while its section
     * is visible, after normalisation with the same spec and country.
     */
    private void sendReceiptRequest(Directive directive) {
        mTracker.receiptScreenEvent("send_receipt");
        final Params params = new Params();
        params.put(Params.Key.TRANSACTION_CODE, mTransactionCode);
        params.put(Params.Key.CUSTOMER_EMAIL_ADDRESS, mEmail.getText().toString());

        if (mPhoneSection.getVisibility() == View.VISIBLE) {
            final String normalisedPhoneNumber = PhoneNumberValidator.normalisePhoneNumber(mPhone.getText().toString(),
                    mPhoneSpec, getCountryCode());
            params.put(Params.Key.CUSTOMER_MOBILE_PHONE, normalisedPhoneNumber);
        }

        // The request is posted on the bus, and its outcome comes back through the handler, not
        // this method.
        final SendRequestReceiptEvent event = new SendRequestReceiptEvent(directive, new ReceiptRequestResponseHandler(), params);
        CoreState.getBus().post(event);
    }

    private void setRequestInProgress(boolean isInProgress) {
        mSendButton.setEnabled(!isInProgress);
        mPhone.setEnabled(!isInProgress);
        mEmail.setEnabled(!isInProgress);
    }

    /**
     * Hands a processing dialog to the superclass, which shows progress while the request runs.
     */
    private class ReceiptRequestResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> {

        public ReceiptRequestResponseHandler() {
            super(ProgressDialogHelper.getProcessingDialog(getActivity()));
        }

        @Override
        public void onError(rpcEvent errorResult) {
            // Re-enables the inputs so the user can retry. An affiliate caller is still told the
            // sale succeeded, without a receipt.
            Utils.showMessage(getActivity(), getString(R.string.receipt_request_failed));
            setRequestInProgress(false);

            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                sendAffiliateResponseSuccessWithoutReceipt();
            }
        }

        @Override
        public void onSuccess(rpcEventRequestReceipt successResult) {
            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                sendAffiliateResponseSuccessWithReceipt();
            }

            // On success the order data is cleared and the screen finished, whether or not an
            // affiliate was told.
            cleanOrderTransactionDataAndFinish();
        }

    }

    /**
     * Delivered only between onResume and onPause; each print outcome re-enables the printer item.
     */
    @Subscribe
    public void onReceiptImageDownloadFailed(ReceiptImageDownloadFailedEvent failedEvent) {
        Crouton.showText(getActivity(), R.string.L10N_Print_Failed_ImageUnavailable, Style.ALERT);
        setPrintingInProgress(false);
    }

    @Subscribe
    public void onReceiptPrintingFailed(ReceiptPrintingFailedEvent printingFailedEvent) {
        Crouton.showText(getActivity(), printingFailedEvent.getReason().getMessageId(), Style.ALERT);
        setPrintingInProgress(false);
    }

    @Subscribe
    public void onReceiptPrintingSucceeded(ReceiptPrintingSucceededEvent printingSucceededEvent) {
        setPrintingInProgress(false);
    }

    /**
     * Historic means only that the host activity is the resend screen.
     */
    private boolean isHistoricTransaction() {
        return getActivity() instanceof ResendReceiptActivity;
    }

    /**
     * Also records the flag for onDestroy; mPrinterItem must exist, so this needs the menu to have
     * been created.
     */
    private void setPrintingInProgress(boolean isPrinting) {
        mIsPrinting = isPrinting;
        mPrinterItem.setEnabled(!isPrinting);
    }

    @Override
    protected boolean shouldShowTotalBar() {
        return false;
    }

    @Override
    public boolean handleOnBackPressed() {
        // Unlike the Skip button, this checks isAffiliateTransaction rather than populated API
        // information.
        if(mUserModel.isAffiliateTransaction()) {
            sendAffiliateResponseSuccessWithoutReceipt();
        }

        cleanOrderTransactionDataAndFinish();
        // Returning true consumes the back press after finishing.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_printer, menu);
        // The item is looked up before setUpReceiptPrinting, which needs it.
        mPrinterItem = menu.findItem(R.id.printer);
        setUpReceiptPrinting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.printer) {
            // Disabled until a print result event re-enables it; pending croutons are cleared
            // first.
            setPrintingInProgress(true);
            Crouton.clearCroutonsForActivity(getActivity());

            // A historic transaction prints by its code, a new one from the receipt URLs.
            if (isHistoricTransaction()) {
                ReceiptPrintService.printReceiptForTransactionCode(getActivity(), mTransactionCode);
                mTracker.receiptScreenEvent("print_receipt", "historic");
            }
            else {
                ReceiptPrintService.printReceiptForUrls(getActivity(), mTransactionReceiptUrls);
                mTracker.receiptScreenEvent("print_receipt", "manual");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        // Null when no screen data was given.
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_EMAIL:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    final Uri uri = data.getData();
                    final Cursor cursor = getActivity().getContentResolver()
                            .query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Reads the email column from the first row; setText fires EmailWatcher,
                        // so the Send button updates.
                        int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        final String pickedEmail = cursor.getString(index);
                        mEmail.setText(pickedEmail, TextView.BufferType.EDITABLE);
                    }
                    if (cursor != null) {
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                }
                break;
            case REQUEST_CODE_PICK_PHONE_NUMBER:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    final Uri uri = data.getData();
                    final Cursor cursor = getActivity().getContentResolver()
                            .query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        final String pickedPhone = cursor.getString(index);
                        mPhone.setText(pickedPhone, TextView.BufferType.EDITABLE);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
        }
    }
}
