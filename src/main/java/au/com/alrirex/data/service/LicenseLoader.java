/*
 * Turns licence keys into License objects. loadFromKey checks the key's signature and then its two
 * dates, and returns null on any failure instead of throwing. loadFromFile reads a key file and
 * passes the trimmed text to loadFromKey. refreshLicense pulls the latest registered licence from
 * LicenseRepository into a static field.
 */
package au.com.alrirex.data.service;

import android.content.Context;
import android.util.Base64;

import app.support.DebugLog;

import au.com.alrirex.data.model.License;
import au.com.alrirex.util.BillingConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads licences. A licence key is "payload.signature", both Base64: the payload is
 * "yyyy-MM-dd,yyyy-MM-dd" (start and end) and the signature its SHA256withRSA signature, checked
 * against BillingConfig.publicKey. A key that does not verify gives no licence.
 */
public class LicenseLoader {

    /**
     * The licence the last refreshLicense call read; null until that call, or when the table has
     * no row.
     */
    private static License current;

    /**
     * Returns null rather than throwing for every kind of bad key: no dot, a bad signature, bad
     * Base64, a missing or badly formed date, or an end before the start.
     */
    public static License loadFromKey(String key) {
        try {
            int dot = key.indexOf('.');
            // With no dot there is nothing to split, and with no configured key nothing can be
            // verified, so the method returns null before doing any decoding.
            if (dot < 0 || BillingConfig.publicKey.isEmpty()) {
                return null;
            }
            // Both halves of the key use the URL-safe Base64 alphabet ('-' and '_') without line
            // breaks, while the public key below uses standard Base64.
            byte[] payload = Base64.decode(key.substring(0, dot), Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] signature = Base64.decode(key.substring(dot + 1), Base64.URL_SAFE | Base64.NO_WRAP);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BillingConfig.publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(payload);
            // The signature covers the raw payload bytes, so the dates are only read once the
            // bytes are known to be signed.
            if (!verifier.verify(signature)) {
                return null;
            }
            // Fields after the second comma are ignored. A payload with no comma makes dates[1]
            // throw, and the catch turns that into null.
            String[] dates = new String(payload, StandardCharsets.UTF_8).split(",");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Strict parsing refuses a month 13 or a 30th of February instead of rolling it into
            // the next month.
            format.setLenient(false);
            Date start = format.parse(dates[0].trim());
            Date end = format.parse(dates[1].trim());
            // Equal start and end days pass, which makes a one-day licence.
            return end.before(start) ? null : new License(start, end);
        } catch (Exception e) {
            // Only the message is logged, and the caller just sees null.
            DebugLog.logDebugFormatted("LicenseLoader", "licence key not valid : %s", e.getMessage());
            return null;
        }
    }

    /** A licence file holds one licence key. */
    public static License loadFromFile(File file) {
        try {
            // The trim drops the line break a key file usually ends with. An unreadable file gives
            // null here, and a bad key gives null inside loadFromKey.
            return loadFromKey(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the licence registered last. */
    public static void refreshLicense(Context context) {
        // The context is not used. The result may be null when no licence is registered.
        current = LicenseRepository.findLatest();
    }
}
