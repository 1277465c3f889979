/*
 * The contract that screens call to report usage: screen views, events with a category or a fixed
 * area, and timings that come as start and end methods. MiuraSetupActivity and
 * PaymentSettingsActivity get an instance through @Inject and report their screen path from
 * onResume. Overloads add optional detail, such as a label, then a numeric value.
 */
package com.fenvevo.merchant.tracking;

import androidx.annotation.Nullable;

import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;

/**
 * Usage tracking of the payment screens (screens, events and checkout timings).
 */
public interface EventTracker {

    /**
     * Takes a screen path. The activities here pass paths such as "/settings/payment" from
     * onResume, so it is reported again on each return to the screen.
     */
    void screen(String screenName);

    void startSession(String sessionTimeoutTime);

    void pinPlusEvent(String action, ConnectionMode connectionMode);

    void pinPlusEvent(String action, ConnectionMode connectionMode, Long value);

    /**
     * Category and action are always given. The longer overloads add a label and then a Long
     * value.
     */
    void event(String category, String action);

    void event(String category, String action, String label);

    void event(String category, String action, String label, Long value);

    void compatibilityEvent(String action);

    /**
     * The value here may be null. By contrast, checkoutEvent's three-argument form takes a
     * primitive long, so it cannot be null.
     */
    void compatibilityEvent(String action, @Nullable Long value);

    void checkoutEvent(String action);

    void checkoutEvent(String action, String label);

    void checkoutEvent(String action, String label, long value);

    /**
     * The interval comes first as a long, before the category, name and label strings.
     */
    void networkTiming(long interval, String category, String name, String label);

    void tippingEvent(String action, String label);

    void recordCheckoutReaderTiming(TransactionStatus status);

    void startWelcomeScreenTiming();

    void endWelcomeScreenTiming(String screenName);

    void startCheckoutReaderTiming();

    void endCheckoutReaderTiming();

    void setCardReaderForCheckoutReaderTiming(CardReaderDevice device);

    void startFullCheckoutTiming();

    void endFullCheckoutTiming(TransactionStatus transaction);

    void startReaderTiming(String readerType);

    void startReaderTiming(String readerType, String readerModel);

    void endReaderTiming();

    void endReaderTiming(CardReaderDevice reader);

    void drawerEvent(String action, String label);

    void receiptScreenEvent(String action);

    void receiptScreenEvent(String action, @Nullable String detail);

    void transactionHistoryEvent(String action, String label);

    void welcomeScreenEvent(String action);

    void welcomeScreenEvent(String action, @Nullable String detail);

    void printerEvent(String action, String label);

    /**
     * Reports one negotiation outcome in a single call: the reader's original speed, the reference
     * speed, whether it switched and the total time taken.
     */
    void speedNegotiationEvent(String readerModel, int originalReaderSpeed, int referenceSpeed, boolean switchedSpeed, long totalNegotiationTime);
}
