// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): the answer to preparing a terminal.
package com.fenvevo.adyen;

public interface DevicePreparationListener {

    void onDone();

    void onError(AdyenError adyenError);
}
