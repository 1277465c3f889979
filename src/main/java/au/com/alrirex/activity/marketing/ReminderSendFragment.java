/*
 * Runs the screen for booking reminders and SMS credit. It lists one stylist's bookings for a
 * chosen date, lets the user tick bookings and email them reminders, and stores the auto-reminder
 * mode, send time, target day and SMS country code in AppPreferences, scheduling or cancelling the
 * reminder alarm to match. SMS credit is bought through the Play Billing library after a Firebase
 * phone sign-in. A completed purchase is consumed and its credit moved to the SMS account by a
 * background task, after which the shown balance is fetched again. updateBookingList rebuilds the
 * list and its adapter whenever the date, stylist or send method changes, and the send task works
 * on a copy of the ticked rows.
 */
package au.com.alrirex.activity.marketing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.AutoBookingReminderReceiver;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.MailSenderOAuth;
import au.com.alrirex.util.PhoneUtil;
import au.com.alrirex.util.SmsApiUtil;
import au.com.alrirex.util.widget.StylistSpinner;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.support.DebugLog;
import app.support.NetworkUtil;

import dialog.AlertDialogBuilder;
import ui.ViewHelper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import base.BaseFragment;

import com.google.firebase.auth.FirebaseUser;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mail.MailAuthException;

import net.tapnail.R;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

public class ReminderSendFragment extends BaseFragment implements ViewHelper.BookingChangeListener, PurchasesUpdatedListener {

    private static final String TAG = "ReminderSendFragment";
    /**
     * Request codes for the sign-in screen: RC_SIGN_IN goes on to the purchase flow after sign-in,
     * while RC_SIGN_IN_FOR_HISTORY only records the account.
     */
    private static final int RC_SIGN_IN = 112;
    private static final int RC_SIGN_IN_FOR_HISTORY = 113;

    EditText dateInput;
    StylistSpinner stylistSpinner;
    ListView bookingList;
    Button sendButton;
    Button viewSmsHistoryButton;
    Button purchaseButton;
    Button refreshCreditButton;
    TextView smsCreditText;
    TextView firebaseAccountText;
    LinearLayout sendTimeLayout;
    MaterialButtonToggleGroup reminderTypeGroup;
    MaterialButtonToggleGroup autoReminderTypeGroup;
    Spinner targetSpinner;
    EditText autoSendTimeInput;
    CheckBox selectAllCheckBox;

    /**
     * Bookings currently shown; replaced on each updateBookingList, and null until the first call
     * from onResume.
     */
    List<Booking> bookings;
    ReminderBookingAdapter bookingAdapter;
    /**
     * Host activity, cast in onCreateView; the fragment assumes it is always a
     * ReminderSendActivity.
     */
    ReminderSendActivity activity;

    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Currency of the last SKU details received; it is null until that query answers, so credits
     * worked out earlier depend only on the SMS country code.
     */
    private String currencyCode;
    /**
     * Set by the SKU details callback, which is also the only place that enables the purchase
     * button, so the flow is not launched from that button before this is set.
     */
    SkuDetails selectedSku;

    /**
     * Maps each product id to the SMS credits it grants; its keys are also the full list of SKUs
     * queried from billing, so a new pack needs only a new entry here.
     */
    private static Map<String, Integer> skuCredits = new HashMap<>();
    static {
        skuCredits.put("sms.300", 300);
    }

    /**
     * Billing callback for every purchase started by launchPurchaseFlow. Response code 0 is OK and
     * 1 is user cancellation, which is deliberately not logged as an error.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Handle purchase & consume purchase
        int responseCode = billingResult.getResponseCode();
        DebugLog.logDebugFormatted(TAG, "purchase updated : %d", responseCode);
        // purchase succeeded
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Grant entitlement to the user.
                handlePurchase(purchase);
            }
        } else if (responseCode != 1) {
            // any error other than user cancellation
            DebugLog.logDebugFormatted(TAG, "purchase update : other error : %d", responseCode);
        }
    }

    /**
     * Purchase state 1 means purchased; any other state is reported to the user as pending and
     * nothing is granted until it completes.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            DebugLog.logDebugFormatted(TAG, "purchased : %s", purchase.getOriginalJson());
            DebugLog.logDebugFormatted(TAG, "purchaseState : %d", purchase.getPurchaseState());
            final String purchaseToken = purchase.getPurchaseToken();
            final String sku = purchase.getSku();
            final String payload = purchase.getDeveloperPayload();

            // check that the purchased sku is known and the package matches
            Integer credit = getSkuCredit(sku);
            // A purchase is granted only when its SKU is in skuCredits and it belongs to this
            // app's package; otherwise it is left unconsumed.
            if (credit == null || !BaseApplication.packageName.equals(purchase.getPackageName())) {
                // invalid
                DebugLog.logDebugFormatted(TAG, "sku not found : %s or wrong package", purchase.getSku(), purchase.getPackageName());
                return;
            }

            // consume purchase. It is available to purchase again.
            consumePurchase(purchaseToken, sku, payload, credit);
        } else {
            showAlert("Payment is currently in PENDING state");
        }
    }

    /**
     * Consumes the purchase first and transfers credit only once the consume succeeds. If the
     * consume fails, the balance is just re-read and the purchase stays owned for a later retry.
     */
    private void consumePurchase(final String purchaseToken, final String sku, final String payload, final Integer credits) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String s) {
                int responseCode = billingResult.getResponseCode();
                DebugLog.logDebugFormatted(TAG, "onConsumeResponse : %d", responseCode);
                if (responseCode == 0) {
                    // Handle the success of the consume operation.
                    new SmsPurchaseTask(purchaseToken, sku, payload).execute(credits);
                } else {
                    // failed to consume purchase
                    new CreditRefreshTask().execute();
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Looks up the credits for a SKU, or returns null for a null or unknown SKU. For example,
     * "sms.300" yields 300, but 200 when the currency is JPY or the SMS country code is JP.
     */
    private Integer getSkuCredit(final String sku) {
        if (sku == null) {
            return null;
        }

        DebugLog.logDebugFormatted(TAG, "purchased sku : %s", sku);
        for (Map.Entry<String, Integer> entry : skuCredits.entrySet()) {
            DebugLog.logDebugFormatted(TAG, "check against sku : %s", entry.getKey());
            if (entry.getKey().equals(sku)) {
                DebugLog.logDebugFormatted(TAG, "find credit : %d", entry.getValue());
                Integer credit = entry.getValue();
                // subtract 100 from credit for JPY currency or JP country code
                return "JPY".equals(currencyCode) || "JP".equals(AppPreferences.getSmsCountryCode()) ? (Integer) credit - 100 : credit;
            }
        }

        return null;
    }

    /**
     * Maps the checked send-method button to an adapter mode. Any id other than sms or email,
     * including no selection, falls back to MESSAGING.
     */
    private ReminderBookingAdapter.SendMethod getSendMethod() {
        // get channel type
        int buttonId = reminderTypeGroup.getCheckedButtonId();
        if (buttonId == R.id.sms) {
            return ReminderBookingAdapter.SendMethod.SMS;
        } else if (buttonId == R.id.email) {
            return ReminderBookingAdapter.SendMethod.EMAIL;
        } else {
            return ReminderBookingAdapter.SendMethod.MESSAGING;
        }
    }

    @Override
    public void onDateSet() {
        DebugLog.logDebug(TAG, "date set");
        updateBookingList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_FOR_HISTORY) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                // Successfully sign in
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser fbUser = mAuth.getCurrentUser();
                // Assumes getCurrentUser is non-null after an OK result; only the uid is stored.
                DebugLog.logDebugFormatted(TAG, "%s %s", fbUser.getUid(), fbUser.getPhoneNumber());
                AppPreferences.setFirebaseAccount(fbUser.getUid());
                AutoBookingReminderReceiver.scheduleAlarm(getActivity().getApplicationContext());
                updateAccountDisplay();
                // start in-app purchase process
                if (requestCode == RC_SIGN_IN) {
                    launchPurchaseFlow();
                }
            } else {
                // Sign in failed
                signOut();
                updateAccountDisplay();
                if (response != null && response.getError() != null) {
                    showAlert(response.getError().getMessage());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reminder_send, container, false);
        View view = rootView;
        activity = (ReminderSendActivity)getActivity();

        // select all check box
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all);

        firebaseAccountText = (TextView)view.findViewById(R.id.firebase_account);

        // date
        dateInput = (EditText)view.findViewById(R.id.date);
        // TYPE_NULL stops the soft keyboard, so the date can only be changed through the picker.
        dateInput.setInputType(InputType.TYPE_NULL);
        // get date from saved date
        Date date = activity.selectedDate;
        // With no date kept by the activity, the list opens on tomorrow, so today's date plus one
        // day.
        if (date == null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, 1);
            date = cal.getTime();
        }
        dateInput.setText(StringUtil.formatDate(date));
        // create date picker
        ViewHelper.setupDatePicker(dateInput, this);

        // stylist spinner
        stylistSpinner = (StylistSpinner)view.findViewById(R.id.stylist_spinner);
        stylistSpinner.loadStylists();
        stylistSpinner.selectDefault();
        stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateBookingList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // booking list
        bookingList = (ListView)view.findViewById(R.id.bookingList);
        bookingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, CustomerInfoActivity.class);
                Customer customer = new Customer();
                customer.setId(bookings.get(position).getCustomerId());
                List<Customer> customers = CustomerMgr.search(customer);
                intent.putExtra("customerEntity", (Serializable)customers.get(0));
                startActivity(intent);
            }
        });

        // send method segment
        reminderTypeGroup = (MaterialButtonToggleGroup) view.findViewById(R.id.reminder_type_segment);
        DebugLog.logDebugFormatted(TAG, "methodSegment : %b %d %d", reminderTypeGroup == null, AppPreferences.getLastReminderSendMethod(), reminderTypeGroup.getChildCount());
        // The stored preference is a child index, not a view id. For example, a saved 1 checks the
        // second button in the group.
        reminderTypeGroup.check(reminderTypeGroup.getChildAt(AppPreferences.getLastReminderSendMethod()).getId());
        // Attached after the initial check so that restoring does not call updateBookingList
        // before sendButton is assigned.
        reminderTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    int index = group.indexOfChild(group.findViewById(checkedId));
                    AppPreferences.setLastReminderSendMethod(index);
                    updateBookingList();
                }
            }
        });

        // send button
        sendButton = (Button)view.findViewById(R.id.send);
        // list update will be done at onResume()

        sendButton.setOnClickListener(sendClickListener);
        // Manual sending is email only, so the button is kept in the layout but hidden for the
        // other methods.
        sendButton.setVisibility(reminderTypeGroup.getCheckedButtonId() == R.id.email ? View.VISIBLE : View.INVISIBLE);

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guards ticks made before the first updateBookingList, when there is no adapter
                // yet.
                if (bookings == null) {
                    return;
                }

                if (isChecked) {
                    bookingAdapter.checkAll();
                } else {
                    bookingAdapter.uncheckAll();
                }
            }
        });

        //sms
        viewSmsHistoryButton = (Button)view.findViewById(R.id.view_sms_history);
        autoReminderTypeGroup = (MaterialButtonToggleGroup)view.findViewById(R.id.auto_reminder_type_segment);
        purchaseButton = (Button)view.findViewById(R.id.purchase_sms_credit);
        refreshCreditButton = (Button)view.findViewById(R.id.refresh_credit);

        /** for auto setting**/
        sendTimeLayout = (LinearLayout)view.findViewById(R.id.send_time_layout);
        LinearLayout fullAutoLayout = (LinearLayout) view.findViewById(R.id.full_auto_layout);
        fullAutoLayout.setVisibility(View.GONE);
        sendTimeLayout.setVisibility(View.VISIBLE);
        // Auto mode stored as 0 off, 1 semi-auto or 2 full-auto. The send-time row is shown for
        // both on modes, and the full-auto options only for mode 2.
        int index = R.id.reminder_off;
        if (AppPreferences.getAutoReminderMode() == 0)  {
            // Off
            sendTimeLayout.setVisibility(View.GONE);
        } else if (AppPreferences.getAutoReminderMode() == 1) {
            // Semi-Auto
            index = R.id.reminder_semi_auto;
        } else if (AppPreferences.getAutoReminderMode() == 2) {
            // Auto
            index = R.id.reminder_full_auto;
            fullAutoLayout.setVisibility(View.VISIBLE);
            updateAccountDisplay();
        }
        autoReminderTypeGroup.check(index);
        autoReminderTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (!isChecked)
                    return;

                // Turning either auto mode on needs at least one reminder template body; without
                // one the user is sent to the template tab and the group is put back to off.
                if ((checkedId == R.id.reminder_full_auto || checkedId == R.id.reminder_semi_auto)
                        && (StringUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody1()) && StringUtil.isEmpty(AppPreferences.getTemplateReminderOthersBody1()))) {
                    // auto reminder is need to set mandate template
                    showAlert(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
                    if (!BaseApplication.isLite) {
                        // open template tab
                        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.reminder_send);
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1, true);
                        }
                    }
                    // set off again
                    autoReminderTypeGroup.check(R.id.reminder_off);
                    return;
                }

                if (checkedId == R.id.reminder_full_auto) {
                    // set full-auto options
                    fullAutoLayout.setVisibility(View.VISIBLE);
                } else {
                    fullAutoLayout.setVisibility(View.GONE);
                }

                // Encodes the checked button back into the 0, 1 or 2 mode scheme read above.
                AppPreferences.setAutoReminderMode(checkedId == R.id.reminder_semi_auto ? 1 : (checkedId == R.id.reminder_full_auto ? 2 : 0));
                sendTimeLayout.setVisibility(View.VISIBLE);
                if (checkedId == R.id.reminder_semi_auto) {
                    AutoBookingReminderReceiver.scheduleAlarm(getActivity().getApplicationContext());
                } else if (checkedId == R.id.reminder_full_auto) {
                    updateAccountDisplay();
                    // Full-auto schedules the alarm only when a Firebase account is already
                    // stored; otherwise the user must sign in first, and onActivityResult
                    // schedules it then.
                    if (!StringUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
                        AutoBookingReminderReceiver.scheduleAlarm(getActivity().getApplicationContext());
                    }
                } else {
                    AutoBookingReminderReceiver.cancelAlarm(getActivity().getApplicationContext());
                    signOut();
                    sendTimeLayout.setVisibility(View.GONE);
                }

            }
        });

        autoSendTimeInput = (EditText)view.findViewById(R.id.reminder_auto_send_time);
        // This calendar is shared with the time picker listeners, which update it when a new time
        // is chosen and reformat the field from it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
        cal.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
        autoSendTimeInput.setText(StringUtil.formatTime(cal.getTime()));
        autoSendTimeInput.setInputType(InputType.TYPE_NULL);
        // Not focusable and TYPE_NULL, so a tap opens the time picker instead of a keyboard.
        autoSendTimeInput.setFocusable(false);
        // start time picker dialog
        autoSendTimeInput.setOnClickListener(new TimePickerClickListener(this, cal));

        viewSmsHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
                    startSignIn(true);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SmsHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        // recharge
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
                    startSignIn(false);
                } else {
                    launchPurchaseFlow();
                }
            }
        });

        smsCreditText = (TextView) view.findViewById(R.id.sms_credit);
        // The balance is fetched once when the view is created, whether or not an account is
        // stored.
        new CreditRefreshTask().execute();
        refreshCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
                    startSignIn(true);
                    return;
                }

                boolean needRefresh = false;
                // Lists the in-app purchases still owned, meaning not yet consumed. Each is run
                // through handlePurchase again, which re-reads the balance once it is consumed.
                Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                if (result != null && result.getPurchasesList() != null) {
                    for (Purchase purchase : result.getPurchasesList()) {
                        handlePurchase(purchase);
                        needRefresh = true;
                    }
                }

                if (!needRefresh) {
                    // update credit if there is no item to purchase
                    new CreditRefreshTask().execute();
                }
            }
        });

        // target day of auto reminder
        targetSpinner = (Spinner) view.findViewById(R.id.target_spinner);
        // Eight choices map straight to the stored day offset: 0 same day, 1 next day, and 2 to 7
        // days later.
        String[] days = new String[8];
        days[0] = getString(R.string.same_day);
        days[1] = getString(R.string.next_day);
        for (int i = 2; i <= 7; i++) {
            days[i] = getString(R.string.x_days_later, i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);
        // set currently selected date
        targetSpinner.setSelection(AppPreferences.getAutoReminderTargetBookingOffset());
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setAutoReminderTargetBookingOffset(position);
                // if auto reminder is on, update schedule
                if (AppPreferences.getAutoReminderMode() == 2 || AppPreferences.getAutoReminderMode() == 1) {
                    AutoBookingReminderReceiver.scheduleAlarm(getActivity().getApplicationContext());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set up in-app purchase
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(getActivity()).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.addAll(skuCredits.keySet());

                    com.android.billingclient.api.SkuDetailsParams.Builder params =
                            com.android.billingclient.api.SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("inapp");
                    // query sku details of the credit packs
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            // The callback can arrive after the fragment is detached, so it
                            // returns before touching views or getString.
                            if (skuDetailsList == null || skuDetailsList.size() <= 0
                                    || getActivity() == null || !isAdded()) {
                                return;
                            }
                            DebugLog.logDebugFormatted(TAG, "onSkuDetailsResponse : %d size:%d", responseCode, skuDetailsList.size());
                            for (SkuDetails details : skuDetailsList) {
                                // If several SKUs match, the last one handled becomes selectedSku
                                // and sets the button label.
                                currencyCode = details.getPriceCurrencyCode();
                                Integer skuCredit = getSkuCredit(details.getSku());
                                if (skuCredit != null) {
                                    purchaseButton.setEnabled(true);
                                    selectedSku = details;
                                    String sku = details.getSku();
                                    String title = details.getTitle();
                                    String price = details.getPrice();
                                    double priceValue = details.getPriceAmountMicros();
                                    NumberFormat format = NumberFormat.getInstance();
                                    format.setMaximumFractionDigits(2);
                                    format.setMinimumFractionDigits(0);
                                    // Price per SMS is micros over one million over credits. For
                                    // example, 3,000,000 micros for 300 credits gives 3.0 / 300 =
                                    // 0.01, shown with up to two decimals.
                                    String pricePerSms = format.format(priceValue / 1000000.0D / skuCredit);
                                    purchaseButton.setText(String.format("%s  %s / %s SMS  (%s %s/SMS)", getString(R.string.purchase), price, skuCredit.toString(), details.getPriceCurrencyCode(), pricePerSms));
                                    DebugLog.logDebugFormatted(TAG, "sku:%s price:%s", sku, price);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // country code
        Spinner countryCodeSpinner = (Spinner) view.findViewById(R.id.country_code_spinner);
        ArrayAdapter<String> countryCodeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, PhoneUtil.getCountryCodes());
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryCodeSpinner.setAdapter(countryCodeAdapter);
        // The saved code chooses the initial row; the selected code also changes the credits
        // getSkuCredit grants.
        countryCodeSpinner.setSelection(PhoneUtil.indexOfCountryCode(AppPreferences.getSmsCountryCode()));
        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setSmsCountryCode(PhoneUtil.getCountryCodeAt(position));
                DebugLog.logDebugFormatted(TAG, "code : %s index:%d", AppPreferences.getSmsCountryCode(), position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // help
        view.findViewById(R.id.reminder_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp(360018690054L);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        // Refreshing here makes the list reflect bookings changed on other screens when the user
        // comes back.
        updateBookingList();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress left by a running task so it does not stay up while the screen is not
        // in front.
        hideProgress();
    }

    /**
     * Starts FirebaseUI with phone sign-in as the only provider; forHistory picks the request
     * code, so only a purchase-initiated sign-in continues to the billing flow.
     */
    private void startSignIn(final boolean forHistory) {
        // sms
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build());
        String appName = AppFlavor.isTapPosAny() ? "salonapp" : getString(R.string.app_name).toLowerCase();
        String privacyUrl = "https://www." + appName + ".example/privacy.php";
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setLogo(R.drawable.logo_icon).setPrivacyPolicyUrl(privacyUrl).build(), forHistory ? RC_SIGN_IN_FOR_HISTORY : RC_SIGN_IN);
    }

    /**
     * Clears the stored account, signs out of Firebase, shows a zero balance and cancels the
     * reminder alarm.
     */
    private void signOut() {
        // remove stored firebase id.
        AppPreferences.setFirebaseAccount(null);
        FirebaseAuth.getInstance().signOut();
        smsCreditText.setText(Integer.toString(0));
        AutoBookingReminderReceiver.cancelAlarm(getActivity().getApplicationContext());
    }

    private void launchPurchaseFlow() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(AppPreferences.getFirebaseAccount().getBytes());
            String uid256 = new String(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Uses the SKU details from the query callback; the response code is only logged, and
        // results arrive in onPurchasesUpdated.
        com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setSkuDetails(selectedSku)
                .build();
        int responseCode = billingClient.launchBillingFlow(getActivity(), flowParams).getResponseCode();
        DebugLog.logDebugFormatted(TAG, "launchPurchase : %d", responseCode);
    }

    /**
     * Moves the credits of a consumed purchase to the SMS account off the main thread, then
     * re-reads the balance. The credit count is passed through execute, and the purchase data
     * through the constructor.
     */
    private class SmsPurchaseTask extends AsyncTask<Integer, Void, Void> {
        String purchaseToken;
        String sku;
        String payload;

        SmsPurchaseTask(String purchaseToken, String sku, String payload) {
            this.purchaseToken = purchaseToken;
            this.sku = sku;
            this.payload = payload;
        }

        @Override
        protected Void doInBackground(Integer... credit) {
            SmsApiUtil.transferCredit(credit[0], purchaseToken, sku, payload);
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgress();
            new CreditRefreshTask().execute();
        }
    }

    /**
     * Fetches the SMS balance in the background and writes it to smsCreditText, showing progress
     * while it runs.
     */
    private class CreditRefreshTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... data) {
            return SmsApiUtil.getBalance();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(Integer credit) {
            smsCreditText.setText(Integer.toString(credit));
            hideProgress();
        }
    }

    /**
     * Reloads bookings for the date in the field and the selected stylist, and builds a new
     * adapter for the current send method. Because the adapter is new, earlier ticks are dropped,
     * so select-all is reset to match.
     */
    private void updateBookingList() {
        // button
        sendButton.setVisibility(reminderTypeGroup.getCheckedButtonId() == R.id.email ? View.VISIBLE : View.INVISIBLE);
        selectAllCheckBox.setVisibility(sendButton.getVisibility());

        // get booking list for selected condition
        bookings = BookingMgr.findByStylistOn(StringUtil.parseDate(dateInput.getText().toString()), stylistSpinner.getSelectedItem());
        DebugLog.logDebug(TAG, "bookingList.size() : " + bookings.size());

        // set the adapter
        bookingAdapter = new ReminderBookingAdapter(activity, bookings, getSendMethod());
        bookingList.setAdapter(bookingAdapter);

        // An empty list disables sending even when the email button is visible.
        if (bookings.size() > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }

        selectAllCheckBox.setChecked(false);
    }

    /**
     * Sends reminder emails for the ticked rows. The list and a copy of the ticked positions are
     * taken when the task is created, so refreshing the screen mid-send does not change its
     * targets.
     */
    private class SendRemindersTask extends AsyncTask<Void, Integer, Integer> {
        private final List<Booking> targetBookings = bookings;
        private final List<Integer> targetPositions = new ArrayList<>(bookingAdapter.getCheckedPositions());

        /**
         * Returns 0 as soon as mail authentication fails, leaving the remaining bookings unsent,
         * and 1 otherwise. Other errors skip only that booking, and bookings without an email
         * address are skipped and not marked.
         */
        private int sendEmails() {
            // Progress is published as a 1-based count, so the first booking reports 1.
            int count = 1;
            String from = AppPreferences.getGa2();
            for (Integer pos : targetPositions) {
                publishProgress(count++);
                Booking booking = targetBookings.get(pos);
                String to = booking.getCustomer().getEmail();
                if (!StringUtil.isEmpty(to)) {
                    try {
                        MailSenderOAuth sender = new MailSenderOAuth(getActivity());
                        String subject = AppPreferences.getTemplateReminderTitle();
                        BookingMessages bookingActivity = (BookingMessages) getActivity();
                        String msg = BookingMessages.buildMessage(booking, MessageType.OthersReminder, getActivity());
                        // When the cc-myself preference is on, the sending account also gets a
                        // copy.
                        String cc = (AppPreferences.isReminderCcMyself()) ? from : null;
                        sender.sendMail(subject, msg, from, to, cc);
                        // A booking is marked as sent only after its mail went out.
                        booking.setReminderSentDateTime(new Date());
                        BookingMgr.update(booking);
                    } catch (MailAuthException e) {
                        e.printStackTrace();
                        return 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return 1;
        }


        @Override
        protected Integer doInBackground(Void... voids) {
            return sendEmails();
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.msg_sending));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            hideProgress();
            // Result 0 means the mail account could not authenticate, so the user is offered the
            // mail settings screen; otherwise the list is rebuilt to show the new sent times.
            if (result == 0) {
                showMessageWithAction(R.string.msg_email_authentication_fail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, MailSettingActivity.class);
                        startActivity(intent);
                    }
                });

            } else {
                Toast.makeText(activity, R.string.msg_msg_sent, Toast.LENGTH_SHORT).show();
                updateBookingList();
            }
            super.onPostExecute(result);

        }
    }

    /**
     * Checks the network and a configured mail account, then asks for confirmation with the number
     * of ticked bookings before the send task starts.
     */
    private void confirmAndSendReminders() {
        // check network connectivity
        if (!NetworkUtil.hasActiveNetworkWithAlert(activity, true)) {
            return;
        }
        // check if mailing account is set
        if (StringUtil.isEmpty(AppPreferences.getGa2())) {
            showMessageWithAction(R.string.msg_set_gmail_account
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(activity, MailSettingActivity.class);
                            startActivity(intent);
                        }
                    });
            return;
        }
        // confirm message
        List<Integer> emailTargets = bookingAdapter.getCheckedPositions();
        new AlertDialogBuilder(activity)
            .setTitle(activity.getString(R.string.send))
            .setMessage(activity.getString(R.string.msg_send_reminder, Integer.toString(emailTargets.size())))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // send all
                    new SendRemindersTask().execute();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        }).show();
    }

    /**
     * Shows the stored Firebase account and refreshes the balance when one exists; SMS history is
     * enabled only while signed in.
     */
    private void updateAccountDisplay() {
        boolean isSignedIn = !StringUtil.isEmpty(AppPreferences.getFirebaseAccount());
        if (isSignedIn) {
            firebaseAccountText.setText(String.format("%s", AppPreferences.getFirebaseAccount()));
            new CreditRefreshTask().execute();
        } else {
            firebaseAccountText.setText(null);
        }

        viewSmsHistoryButton.setEnabled(isSignedIn);
    }

    /**
     * Send button handler: it needs at least one ticked booking and at least one reminder template
     * body before going on to the network and mail checks.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // check if something checked
            if (bookingAdapter.getCheckedPositions().size() == 0) {
                showMessage(R.string.not_selected);
                return;
            }

            // check if mandate template is set
            if (StringUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody1()) && StringUtil.isEmpty(AppPreferences.getTemplateReminderOthersBody1())) {
                // mandate template is not set
                showAlert(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
                return;
            }

            // passed all check
            confirmAndSendReminders();

        }
    };

}
