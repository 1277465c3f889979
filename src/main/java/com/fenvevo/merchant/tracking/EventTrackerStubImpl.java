/*
 * Implements each EventTracker method it overrides with an empty body, so any screen, event,
 * timing or reader data handed to it is dropped and nothing is recorded or sent.
 */
package com.fenvevo.merchant.tracking;

import androidx.annotation.Nullable;

import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;

public class EventTrackerStubImpl implements EventTracker {
  /**
   * The screen name is ignored, so no screen view is kept.
   */
  @Override
  public void screen(String screenName) {

  }

  /**
   * No session is opened and the timeout string is not parsed.
   */
  @Override
  public void startSession(String sessionTimeoutTime){

  }

  @Override
  public void pinPlusEvent(String action, ConnectionMode connectionMode) {

  }

    @Override
    public void pinPlusEvent(String action, ConnectionMode connectionMode, Long value) {

    }

  /**
   * All event overloads ignore their category, action, label and value arguments alike.
   */
  @Override
  public void event(String category, String action) {

  }

    @Override
    public void event(String category, String action, String label) {

    }

    @Override
    public void event(String category, String action, String label, Long value) {

    }

    @Override
    public void compatibilityEvent(String action) {

  }

    /**
     * A null value is accepted because the argument is never read.
     */
    @Override
    public void compatibilityEvent(String action, @Nullable Long value) {

    }

    @Override
    public void checkoutEvent(String action) {

    }

    @Override
    public void checkoutEvent(String action, String label) {

    }

    @Override
    public void checkoutEvent(String action, String label, long value) {

    }

  /**
   * The measured interval is discarded, so callers may pass any value, including zero or a
   * negative number.
   */
  @Override
  public void networkTiming(long interval, String category, String name, String label) {

  }

    @Override
    public void tippingEvent(String action, String label) {

    }

    /**
     * Start and end timing calls keep no state here. They may come in any order, unpaired or
     * repeated, without error.
     */
    @Override
    public void recordCheckoutReaderTiming(TransactionStatus status) {

    }

    @Override
    public void startWelcomeScreenTiming() {

    }

    @Override
    public void endWelcomeScreenTiming(String screenName) {

    }

    @Override
    public void startCheckoutReaderTiming() {

    }

    @Override
    public void endCheckoutReaderTiming() {

    }

    /**
     * The device is not stored, so later endCheckoutReaderTiming calls have nothing to use.
     */
    @Override
    public void setCardReaderForCheckoutReaderTiming(CardReaderDevice device) {

    }

    @Override
    public void startFullCheckoutTiming() {

    }

    @Override
    public void endFullCheckoutTiming(TransactionStatus transaction) {

    }

    @Override
    public void startReaderTiming(String readerType) {

    }

    @Override
    public void startReaderTiming(String readerType, String readerModel) {

    }

    @Override
    public void endReaderTiming() {

    }

    /**
     * Both endReaderTiming overloads do nothing, with or without a reader.
     */
    @Override
    public void endReaderTiming(CardReaderDevice reader) {

    }

    @Override
    public void drawerEvent(String action, String label) {

    }

    @Override
    public void receiptScreenEvent(String action) {

    }

    @Override
    public void receiptScreenEvent(String action, @Nullable String detail) {

    }

    @Override
    public void transactionHistoryEvent(String action, String label) {

    }

    @Override
    public void welcomeScreenEvent(String action) {

    }

    @Override
    public void welcomeScreenEvent(String action, @Nullable String detail) {

    }

    @Override
    public void printerEvent(String action, String label) {

    }

    /**
     * Every negotiation figure is ignored, including whether the speed was switched.
     */
    @Override
    public void speedNegotiationEvent(String readerModel, int originalReaderSpeed, int referenceSpeed, boolean switchedSpeed, long totalNegotiationTime) {

    }
}
