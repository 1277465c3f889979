package au.com.alrirex.activity.messaging;

/**
 * Kind of a booking message: SMS or other channels (e-mail, share), for a booking confirmation, a
 * reminder or a loyalty reward. Passed as the "messageType" extra of the template editor.
 */
public enum MessageType {
    SmsConfirmation,
    OthersConfirmation,
    SmsReminder,
    OthersReminder,
    SmsLoyaltyReward,
    OthersLoyaltyReward
}
