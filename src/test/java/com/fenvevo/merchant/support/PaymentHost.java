package com.fenvevo.merchant.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvevo.merchant.util.EnvironmentUtil;

import net.tapnail.host.payment.PaymentServer;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The payment server replacement for the payment module's tests, with the merchant they log in
 * as, and waiting for the module's server calls (which answer on the main looper).
 */
public final class PaymentHost {

    public static final String EMAIL = "owner@salon.example";
    public static final String PASSWORD = "s3cret-pass";
    public static final String BUSINESS = "Salon Bella";

    private static PaymentServer server;

    private PaymentHost() {
    }

    /** Starts the server once where the module's setting (the test run's system property) points. */
    public static synchronized PaymentServer start() throws Exception {
        if (server == null) {
            server = new PaymentServer(URI.create(System.getProperty(EnvironmentUtil.SETTING_SERVER_URL, EnvironmentUtil.DEFAULT_SERVER_URL)).getPort()).start();
            server.addMerchant(EMAIL, PASSWORD, "MC7Q2", BUSINESS, "AU", "AUD");
        }
        return server;
    }

    /** Runs the main looper (its clock included) until the condition holds; fails after 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the payment module");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for the activity to start its next screen and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
