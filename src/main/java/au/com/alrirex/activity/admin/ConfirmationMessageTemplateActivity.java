/*
 * Sets the screen title from the messageType extra and adds a single MessageTemplateFragment to
 * container.
 */
package au.com.alrirex.activity.admin;

import android.os.Bundle;

import app.message.MessageTemplateFragment;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.messaging.MessageType;
import net.tapnail.R;

/**
 * Hosts the message template editor; the "messageType" extra picks the confirmation, reminder or
 * loyalty reward template.
 */
public class ConfirmationMessageTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_activity);
        MessageType type = (MessageType) getIntent().getSerializableExtra("messageType");
        // The SMS and the other loyalty types share one title, as do the two confirmation types.
        // Any other type, or a missing extra read as null, gets the reminder title.
        if (type == MessageType.SmsLoyaltyReward || type == MessageType.OthersLoyaltyReward) {
            setTitle(R.string.loyalty_reward_message);
        } else if (type == MessageType.SmsConfirmation || type == MessageType.OthersConfirmation) {
            setTitle(R.string.confirmation_message);
        } else {
            setTitle(R.string.reminder_message);
        }
        // Adding only on first creation avoids a duplicate fragment after rotation, when the
        // fragment manager restores the earlier one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MessageTemplateFragment()).commit();
        }
    }
}
