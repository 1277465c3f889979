// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): the steps a terminal payment reports.
package com.fenvevo.adyen;

public enum PaymentProgressState {
    STARTED,
    REQUEST_INSERT_CARD,
    REQUEST_PRESENT_CARD,
    REQUEST_SWIPE_CARD,
    CARD_INSERTED,
    REQUEST_ENTER_PIN,
    PIN_ENTERED,
    PROCESSING,
    COMPLETED
}
