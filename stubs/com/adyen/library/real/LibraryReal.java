// Stands in for the Adyen POS library's entry point (no public artifact): keeps which client name
// registered the library in this process and refuses a second registration.
package com.adyen.library.real;

import android.content.Context;

import com.adyen.library.exceptions.AlreadyRegisteredException;

public class LibraryReal {

    private static String sRegisteredName;

    public static synchronized void registerLib(Context context, String clientName) throws AlreadyRegisteredException {
        if (sRegisteredName != null) {
            throw new AlreadyRegisteredException("Library already registered by " + sRegisteredName);
        }
        sRegisteredName = clientName;
    }

    public static synchronized boolean isRegistered() {
        return sRegisteredName != null;
    }
}
