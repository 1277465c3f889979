package au.com.alrirex.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.codec.DateListCodec;
import app.support.EmailSendTask;
import app.support.NetworkUtil;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.StringUtil;
import net.tapnail.R;

import java.util.Date;

/**
 * Sends the booking confirmation of a just saved booking ("booking" extra, with its customer) by
 * SMS, e-mail, WhatsApp or LINE, using the confirmation templates. When a repeat series was made,
 * "bookDateList" holds every start time (the booking's own first); the later ones are listed under
 * the message. The screen ends with RESULT_OK.
 */
public class ConfirmationMessageSendActivity extends BaseActivity {

    private Booking booking;
    private Long[] bookDates;
    private EditText telInput;
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_message_send);
        setTitle(R.string.confirmation_message);
        setResult(RESULT_OK);

        booking = (Booking) getIntent().getSerializableExtra("booking");
        bookDates = DateListCodec.decode(getIntent().getStringExtra("bookDateList"));
        Customer customer = booking.getCustomer();

        ((TextView) findViewById(R.id.name)).setText(customer.getName());
        telInput = findViewById(R.id.tel);
        emailInput = findViewById(R.id.email);
        telInput.setText(customer.getPhoneNumber());
        emailInput.setText(customer.getEmail());
        ((TextView) findViewById(R.id.message)).setText(buildMessage(false));

        findViewById(R.id.send_sms).setOnClickListener(v -> {
            String tel = StringUtil.stripNonPhoneChars(telInput.getText().toString());
            if (StringUtil.isEmpty(tel)) {
                showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
                return;
            }
            DeviceId.sendText(this, tel, buildMessage(true), false);
        });
        findViewById(R.id.send_email).setOnClickListener(v -> {
            if (StringUtil.isBlankInput(emailInput)) {
                showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
                return;
            }
            // with no Gmail account set, the mail settings are offered and nothing is sent
            if (StringUtil.isEmpty(AppPreferences.getGa2())) {
                showMessageWithAction(getString(R.string.msg_set_gmail_account), (dialog, which) -> startActivity(new Intent(this, MailSettingActivity.class)));
                return;
            }
            if (NetworkUtil.hasActiveNetworkWithAlert(this, true)) {
                new EmailSendTask(this, emailInput.getText().toString(), buildMessage(false), "2", this::finish).execute();
            }
        });
        findViewById(R.id.whatsapp).setOnClickListener(v -> DeviceId.shareMessage(this, buildMessage(false), DeviceId.ShareTarget.WHATSAPP));
        findViewById(R.id.line).setOnClickListener(v -> DeviceId.shareMessage(this, buildMessage(false), DeviceId.ShareTarget.LINE));
        findViewById(R.id.button_close).setOnClickListener(v -> finish());
    }

    /**
     * The confirmation template filled for the booking, followed by the other dates of a repeat
     * series.
     */
    String buildMessage(boolean isSms) {
        StringBuilder message = new StringBuilder(BookingMessages.buildMessage(booking,
                isSms ? MessageType.SmsConfirmation : MessageType.OthersConfirmation, this));
        for (int i = 1; i < bookDates.length; i++) {
            Date date = new Date(bookDates[i]);
            message.append('\n').append(StringUtil.formatDateWeekday(date)).append(' ').append(StringUtil.formatTime(date));
        }
        return message.toString();
    }
}
