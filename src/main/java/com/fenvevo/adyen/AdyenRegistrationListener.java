// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): the answer to a registration.
package com.fenvevo.adyen;

public interface AdyenRegistrationListener {

    void onRegistered(AdyenClient adyenClient);

    void onError(AdyenError error);
}
