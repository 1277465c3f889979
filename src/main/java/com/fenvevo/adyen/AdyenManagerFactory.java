// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): registration of the app with Adyen. Without the Adyen service, registration is
// refused with APP_REGISTRATION_ERROR (after checking the credentials are there at all).
package com.fenvevo.adyen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdyenManagerFactory {

    private AdyenManagerFactory() {
    }

    public static void registerAsync(final String environment, Context context, final AdyenCredentials credentials,
                                     final AdyenRegistrationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (credentials == null || credentials.getUser() == null) {
                    listener.onError(new AdyenError(AdyenError.Status.APP_NOT_REGISTERED_ERROR, "No Adyen credentials"));
                } else {
                    listener.onError(new AdyenError(AdyenError.Status.APP_REGISTRATION_ERROR,
                            "Adyen " + environment + " service not reachable"));
                }
            }
        });
    }
}
