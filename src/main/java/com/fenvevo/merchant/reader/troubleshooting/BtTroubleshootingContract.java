package com.fenvevo.merchant.reader.troubleshooting;

/**
 * The Bluetooth troubleshooting screen of the reader module and its presenter.
 */
public interface BtTroubleshootingContract {

    interface Presenter {
    }
}
