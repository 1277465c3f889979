// The project's wrapper over the Adyen terminal SDK (com.adyen.*; here the Adyen service and the
// Miura terminals are the stand-ins in stubs/net/tapnail/host/terminal): registration of the app
// with Adyen for the merchant's Adyen account. The answer comes on the main thread.
package com.fenvevo.adyen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.tapnail.host.terminal.AdyenService;

public final class AdyenManagerFactory {

    private AdyenManagerFactory() {
    }

    public static void registerAsync(final String environment, final Context context, final AdyenCredentials credentials,
                                     final AdyenRegistrationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (credentials == null || credentials.getUser() == null) {
                    listener.onError(new AdyenError(AdyenError.Status.APP_NOT_REGISTERED_ERROR, "No Adyen credentials"));
                } else if (!AdyenService.register(environment, credentials.getMerchantCode(), credentials.getUser(), credentials.getPassword())) {
                    listener.onError(new AdyenError(AdyenError.Status.APP_REGISTRATION_ERROR,
                            "Adyen " + environment + " registration refused"));
                } else {
                    listener.onRegistered(new AdyenClient(context));
                }
            }
        });
    }
}
