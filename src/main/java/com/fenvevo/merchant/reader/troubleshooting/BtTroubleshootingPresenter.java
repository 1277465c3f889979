package com.fenvevo.merchant.reader.troubleshooting;

import javax.inject.Inject;

/**
 * Presents the Bluetooth troubleshooting steps of the reader module.
 */
public class BtTroubleshootingPresenter implements BtTroubleshootingContract.Presenter {

    @Inject
    public BtTroubleshootingPresenter() {
    }
}
