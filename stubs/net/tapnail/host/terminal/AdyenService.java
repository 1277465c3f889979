// Stand-in for the Adyen payment service the terminal SDK registers the app with (not reachable
// from here); a plain sign-in stand-in: registration succeeds for complete credentials (merchant
// code, user, password) and the registered accounts are kept.
package net.tapnail.host.terminal;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdyenService {

    private static final Set<String> registered = new LinkedHashSet<>();

    private AdyenService() {
    }

    /** True when the app is registered for the account. */
    public static synchronized boolean register(String environment, String merchantCode, String user, String password) {
        if (isEmpty(merchantCode) || isEmpty(user) || isEmpty(password)) {
            return false;
        }
        registered.add(environment + "/" + merchantCode + "/" + user);
        return true;
    }

    public static synchronized boolean isRegistered(String environment, String merchantCode, String user) {
        return registered.contains(environment + "/" + merchantCode + "/" + user);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
