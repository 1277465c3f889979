/*
 * Lets the user edit and test one kind of message template: reminder, confirmation or loyalty
 * reward, chosen by the host activity's intent. onCreateView reads that kind, loads the stored SMS
 * body into the editor and wires the listeners. Each edit of the body or subject is written
 * straight back into AppPreferences, under a key picked by the kind and by the SMS/others toggle.
 * The test buttons render a message from a fixed demo booking or demo reward list through
 * BookingMessages. They send it by SMS, email or a share target, after validateInputs checks that
 * some template for the kind is stored. isConfirmation and isLoyaltyReward are set once per view
 * creation and steer every branch; when both are false the kind is reminder.
 */
package app.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.DeviceId.ShareTarget;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ImageEditText;

import base.BaseFragment;
import app.support.DebugLog;
import app.support.EmailSendTask;
import app.support.NetworkUtil;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class MessageTemplateFragment extends BaseFragment {

    private static final String TAG = "MessageTemplateFragment";

    EditText emailField;
    EditText telField;
    ImageEditText messageBody;
    TextView charCountView;

    /**
     * Set in onCreateView from the intent's messageType. At most one is true, since the two checks
     * match disjoint pairs of types, and both false means the reminder template.
     */
    boolean isConfirmation;
    boolean isLoyaltyReward;

    /**
     * The SMS/others toggle; its checked button decides which of the two stored bodies the editor
     * reads and writes.
     */
    MaterialButtonToggleGroup templateTypeGroup;

    /**
     * Shared by all placeholder buttons. The clicked button's id is passed to
     * messageBody.insertPlaceholder, so the buttons are told apart only by their view ids.
     */
    View.OnClickListener placeholderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageEditText target = messageBody;
            target.insertPlaceholder(v.getId());
        }
    };

    // for previewing
    private Booking demoAppointment() {
        // Builds an unsaved booking (id -1, starting now) with a demo customer, a demo stylist and
        // two service menus whose masters get ids 1 and 2. Each master's menu name is copied from
        // its booking menu, and all names come from string resources.
        Booking booking = new Booking();
        booking.setId(-1);
        booking.setStartDateTime(new Date());
        Customer customer = new Customer();
        customer.setName(getString(R.string.demo_user_1));
        booking.setCustomer(customer);
        WeeklySchedule ws  = new WeeklySchedule();
        ws.setName(getString(R.string.demo_stylist_1));
        booking.setStylist(ws);
        booking.setCustomer(customer);
        List<BookingServiceMenu> menuList = new ArrayList<>();
        BookingServiceMenu menu = new BookingServiceMenu();
        menu.setServiceMenuName(getString(R.string.demo_menu_1));
        ServiceMenuMaster master = new ServiceMenuMaster();
        master.setId(1);
        master.setMenu(menu.getServiceMenuName());
        menu.setServiceMenuMaster(master);
        menuList.add(menu);
        menu = new BookingServiceMenu();
        menu.setServiceMenuName(getString(R.string.demo_menu_3));
        master = new ServiceMenuMaster();
        master.setId(2);
        master.setMenu(menu.getServiceMenuName());
        menu.setServiceMenuMaster(master);
        menuList.add(menu);
        booking.setServiceMenuList(menuList);
        return booking;
    }

    /**
     * One demo reward entry, with 10 points held, 20 required and expiry now, used only to render
     * a loyalty reward test message.
     */
    private List<LoyaltyPoint> demoRewards() {
        LoyaltyPoint p = new LoyaltyPoint();
        p.setPoint(10);
        p.setExpiryDate(new Date());
        p.setRequiredPoint(20);
        List<LoyaltyPoint> result = new ArrayList<>();
        result.add(p);
        return result;
    }

    /**
     * Renders the stored template for the current kind against demo data. isSms picks the Sms or
     * Others MessageType, e.g. a confirmation with isSms false uses OthersConfirmation. The
     * loyalty path takes the demo booking's customer plus demoRewards.
     */
    private String buildMessage(boolean isSms) {
        String message;
        if (isLoyaltyReward) {
            message = BookingMessages.createLoyaltyRewardMessage(demoRewards(), demoAppointment().getCustomer(),
                    isSms ? MessageType.SmsLoyaltyReward : MessageType.OthersLoyaltyReward, getActivity());
        } else {
            message = BookingMessages.buildMessage(demoAppointment(),
                    isConfirmation ?
                            (isSms ? MessageType.SmsConfirmation : MessageType.OthersConfirmation)
                            : (isSms ? MessageType.SmsReminder : MessageType.OthersReminder),
                    getActivity());
        }
        DebugLog.logDebug(TAG, message);
        return message;
    }

    /**
     * Validates first, then renders the Others variant and hands it to DeviceId.shareMessage for
     * the given target.
     */
    private void shareVia(DeviceId.ShareTarget target) {
        if (!validateInputs()) {
            return;
        }
        String message = buildMessage(false);
        DeviceId.shareMessage(getActivity(), message, target);
    }

    /**
     * Strips non-phone characters from the field, and if nothing remains the send is skipped
     * without a message. The send_sms handler validates and stores the number before calling this.
     */
    void sendSms() {
        String tel = StringUtil.stripNonPhoneChars(telField.getText().toString());
        if (StringUtil.isEmpty(tel)) {
            return;
        }
        DeviceId.sendText(getActivity(), tel, buildMessage(true), false);
    }

    boolean isSmsSelected() {
        return templateTypeGroup.getCheckedButtonId() == R.id.template_type_sms;
    }

    /**
     * clearFocus comes first so the editor's focus-change check for object replacement characters
     * runs before anything is sent. Validation then fails, with a prompt to register a template,
     * only when both the SMS and the others body for the current kind are empty. One non-empty
     * body is enough to pass, even if the toggle shows the other one.
     */
    boolean validateInputs() {
        messageBody.clearFocus();
        if (
                (!isConfirmation && !isLoyaltyReward
                        && StringUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody1())
                        && StringUtil.isEmpty(AppPreferences.getTemplateReminderOthersBody1()))
                        || (isConfirmation
                        && StringUtil.isEmpty(AppPreferences.getTemplateConfirmationSmsBody1())
                        && StringUtil.isEmpty(AppPreferences.getTemplateConfirmationOthersBody1()))
                        || (isLoyaltyReward
                        && StringUtil.isEmpty(AppPreferences.getTemplateLoyaltyRewardSmsBody())
                        && StringUtil.isEmpty(AppPreferences.getTemplateLoyaltyRewardOthersBody()))
        ) {
            showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
            return false;
        }
        return true;
    }

    /**
     * Removes <img ...> tags from the body's stored form, converts the rest from HTML to plain
     * text and shows its length. The per-SMS size shown is 153 when StringUtil.isGsmText accepts
     * the text and 70 otherwise. For example, a 160-character GSM text shows 160 with 1SMS = 153.
     */
    void updateCharCount() {
        String msgString = Html.fromHtml(messageBody.getTextForPreference().replaceAll("<img src=[^>]*>",""))
                .toString();
        boolean gsm = StringUtil.isGsmText(msgString);
        DebugLog.logDebugFormatted(TAG, "char count %d gsm:%b %s", msgString.length(), StringUtil.isGsmText(msgString), msgString);
        charCountView.setText(String.format("%s : %d  (1SMS = %d)",
                getString(R.string.fixed_part),
                msgString.length(),
                gsm ? 153 : 70
        ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity passes a MessageType under the extra messageType. If it is absent the
        // value is null, both flags stay false and the screen edits the reminder template.
        MessageType messageType =
                (MessageType) getActivity().getIntent().getSerializableExtra("messageType");
        isConfirmation = (messageType == MessageType.SmsConfirmation || messageType == MessageType.OthersConfirmation);
        isLoyaltyReward = (messageType == MessageType.SmsLoyaltyReward || messageType == MessageType.OthersLoyaltyReward);

        DebugLog.logDebugFormatted(TAG, "isConfirmation ? %b isRLoyaltyReward %b", isConfirmation, isLoyaltyReward);

        rootView = inflater.inflate(R.layout.message_template, container, false);
        messageBody = (ImageEditText) rootView.findViewById(R.id.message_template_body);
        final EditText subject = (EditText) rootView.findViewById(R.id.subject);
        emailField = (EditText) rootView.findViewById((R.id.email));
        telField = (EditText) rootView.findViewById((R.id.tel));
        charCountView = (TextView) rootView.findViewById(R.id.char_count);
        templateTypeGroup = rootView.findViewById(R.id.template_type_segment);

        // The initial state matches the SMS branch of the toggle listener below: subject hidden
        // (though filled with the kind's stored title) and body loaded from the kind's SMS key.
        subject.setText(isConfirmation ?
                AppPreferences.getConfirmationMessageTitle() :
                (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardTitle() : AppPreferences.getTemplateReminderTitle()));
        // Prefills the address and number from the last test send.
        emailField.setText(AppPreferences.getLastReminderTestEmail());
        telField.setText(AppPreferences.getLastReminderTestTel());
        messageBody.setTextFromHtml(
                isConfirmation ?
                        AppPreferences.getTemplateConfirmationSmsBody1() :
                        (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardSmsBody() :
                                AppPreferences.getTemplateReminderSmsBody1()));
        updateCharCount();

        subject.setVisibility(View.GONE);

        // On each focus gain or loss, shows the not-valid message with the [OBJ] marker if the
        // body's stored form contains an object replacement character.
        messageBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                DebugLog.logDebugFormatted(TAG, "focus change : %b", focus);
                if (StringUtil.containsObjectReplacementChar(messageBody.getTextForPreference())) {
                    showMessage(String.format(
                            Locale.getDefault(),
                            getString(R.string.msg_not_valid_common),
                            "[OBJ]"));
                }
            }
        });

        messageBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // DO nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // DO nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves on every change. A body containing an object replacement character is
                // never saved. Instead, the edited text and the body currently stored under the
                // same key are logged, and the char count is left as it was.
                final String templateBody = messageBody.getTextForPreference();
                if (StringUtil.containsObjectReplacementChar(templateBody)) {

                    DebugLog.logToCrashlytics(TAG, String.format(
                        "isSMS : %b isConfirmation : %b isLoyalty :%b \n editing templateBody : %s \n stored template : %s",
                        isSmsSelected(), isConfirmation, isLoyaltyReward, templateBody,
                        isConfirmation ?
                                (isSmsSelected() ? AppPreferences.getTemplateConfirmationSmsBody1() : AppPreferences.getTemplateConfirmationOthersBody1()) :
                                (isLoyaltyReward ?
                                        (isSmsSelected() ? AppPreferences.getTemplateLoyaltyRewardSmsBody() : AppPreferences.getTemplateLoyaltyRewardOthersBody()) :
                                        (isSmsSelected() ? AppPreferences.getTemplateReminderSmsBody1() : AppPreferences.getTemplateReminderOthersBody1()))
                    ));
                    return;
                }
                // The key is picked by kind, then by toggle. For example, loyalty with SMS checked
                // writes the loyalty SMS body, and reminder with others checked writes the
                // reminder others body.
                if (isConfirmation) {
                    if (isSmsSelected()) {
                        AppPreferences.setTemplateConfirmationSmsBody1(templateBody);
                    } else {
                        AppPreferences.setTemplateConfirmationOthersBody1(templateBody);
                    }
                } else if (isLoyaltyReward) {
                    if  (isSmsSelected()) {
                        AppPreferences.setTemplateLoyaltyRewardSmsBody(templateBody);
                        DebugLog.logDebug(TAG, "loyalty template saved");
                    } else {
                        AppPreferences.setTemplateLoyaltyRewardOthersBody(templateBody);
                    }
                } else {
                    if (isSmsSelected()) {
                        AppPreferences.setTemplateReminderSmsBody1(templateBody);
                    } else {
                        AppPreferences.setTemplateReminderOthersBody1(templateBody);
                    }
                }
                // Runs after every successful save in both modes, though the count is visible only
                // in SMS mode.
                updateCharCount();
            }
        });

        subject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not in use
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not in use
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Titles are stored per kind only, not per SMS/others, so both toggle positions
                // share one subject.
                String text = subject.getText().toString();
                if (isConfirmation) {
                    AppPreferences.setConfirmationMessageTitle(text);
                } else if (isLoyaltyReward)
                    AppPreferences.setTemplateLoyaltyRewardTitle(text);
                else {
                    AppPreferences.setTemplateReminderTitle(text);
                }
            }
        });

        rootView.findViewById(R.id.send_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: template check, then the number check, then the number is remembered so
                // it is prefilled next time, then the send.
                if (!validateInputs()) {
                    return;
                }
                if (StringUtil.isBlankInput(telField)) {
                    showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
                    return;
                }
                AppPreferences.setLastReminderTestTel(telField.getText().toString());
                sendSms();
            }
        });

        rootView.findViewById(R.id.send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateInputs()) {
                    return;
                }
                if (StringUtil.isBlankInput(emailField)) {
                    showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
                    return;
                }
                // Saved before the account and network checks, so the address is kept even if the
                // send stops at either one.
                AppPreferences.setLastReminderTestEmail(emailField.getText().toString());
                DebugLog.logDebug(TAG, "gmail account : " + AppPreferences.getGa2());

                // Email needs a value from AppPreferences.getGa2(). If it is empty, the dialog's
                // action opens MailSettingActivity and nothing is sent.
                if (StringUtil.isEmpty(AppPreferences.getGa2())) {
                    showMessageWithAction(R.string.msg_set_gmail_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), MailSettingActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
                // Sends only with an active network, and the check shows its own alert otherwise.
                // The last argument is a string code chosen by kind: "3" for loyalty, "2" for
                // confirmation, "0" for reminder.
                if (NetworkUtil.hasActiveNetworkWithAlert(getActivity(), true)) {
                    new EmailSendTask(
                            getActivity(),
                            emailField.getText().toString(),
                            buildMessage(false),
                            isLoyaltyReward ? "3" :
                                    (isConfirmation ? "2" : "0"))
                            .execute();
                }
            }
        });

        final Button whatsApp = (Button) rootView.findViewById(R.id.whatsapp);
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons go through shareVia, which validates and renders the Others
                // variant.
                shareVia(ShareTarget.WHATSAPP);
            }
        });

        Button line = (Button) rootView.findViewById(R.id.line);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVia(ShareTarget.LINE);
            }
        });

        templateTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The group also reports the button that was unchecked; only the newly checked one
                // is handled.
                if (!isChecked) {
                    return;
                }
                // SMS mode hides the subject and shows the count, then reloads the kind's SMS
                // body. Edits made in the other mode were already saved on each change, so
                // switching loses nothing.
                if (checkedId == R.id.template_type_sms) {
                    subject.setVisibility(View.GONE);
                    charCountView.setVisibility(View.VISIBLE);
                    messageBody.setTextFromHtml(isConfirmation ?
                            AppPreferences.getTemplateConfirmationSmsBody1() :
                            (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardSmsBody() :
                                    AppPreferences.getTemplateReminderSmsBody1()));
                } else {
                    // Others mode shows the subject, hides the count and loads the kind's others
                    // body.
                    subject.setVisibility(View.VISIBLE);
                    updateCharCount();
                    charCountView.setVisibility(View.GONE);
                    messageBody.setTextFromHtml(isConfirmation ?
                            AppPreferences.getTemplateConfirmationOthersBody1() :
                            (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardOthersBody() :
                                    AppPreferences.getTemplateReminderOthersBody1()));
                }
            }
        });

        // All placeholder buttons share one listener; which of them are visible depends on the
        // kind, set below.
        View placeHolderButton = rootView.findViewById(R.id.place_holder_customer);
        placeHolderButton.setOnClickListener(placeholderClickListener);

        Button dateButton = (Button) rootView.findViewById(R.id.place_holder_date);
        dateButton.setOnClickListener(placeholderClickListener);

        Button timeButton = (Button) rootView.findViewById(R.id.place_holder_time);
        timeButton.setOnClickListener(placeholderClickListener);

        Button menuButton = (Button) rootView.findViewById(R.id.place_holder_service_menu);
        menuButton.setOnClickListener(placeholderClickListener);

        Button stylistButton = (Button) rootView.findViewById(R.id.place_holder_stylist);
        stylistButton.setOnClickListener(placeholderClickListener);

        Button petButton = (Button) rootView.findViewById(R.id.place_holder_pet);
        petButton.setOnClickListener(placeholderClickListener);

        Button pointButton = (Button) rootView.findViewById(R.id.place_holder_point);
        pointButton.setOnClickListener(placeholderClickListener);

        Button rewardButton = (Button) rootView.findViewById(R.id.place_holder_reward);
        rewardButton.setOnClickListener(placeholderClickListener);

        // Loyalty templates hide the time, menu, stylist and pet placeholders and relabel the date
        // button as point expiry; other kinds hide the point and reward buttons. For those other
        // kinds, the pet button is visible only when AppFlavor.isTapGroom() is true. Otherwise it
        // is INVISIBLE, so it keeps its space in the layout.
        if (isLoyaltyReward) {
            timeButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            stylistButton.setVisibility(View.GONE);
            petButton.setVisibility(View.GONE);
            dateButton.setText(R.string.point_expiry);
        } else {
            pointButton.setVisibility(View.GONE);;
            rewardButton.setVisibility(View.GONE);
            petButton.setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Lifecycle hooks here only delegate to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
