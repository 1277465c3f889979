package au.com.alrirex.util;

/**
 * Billing and licence settings. The public key that verifies store purchases and licence keys is
 * the publisher's; it is not part of this tree, so it is empty and nothing verifies against it.
 */
public class BillingConfig {
    public static final String publicKey = "";
}
