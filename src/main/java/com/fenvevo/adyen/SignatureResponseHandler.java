// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): where the app hands the cardholder's signature (or its refusal) back to the terminal.
package com.fenvevo.adyen;

import android.graphics.Bitmap;

public interface SignatureResponseHandler {

    void confirmSignature(Bitmap signature);

    void abortSignature();
}
