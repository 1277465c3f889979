/*
 * Builds a new OkHttpClient on every call, with TLS trust taken from the platform's default trust
 * store.
 */
package com.fenvevo.merchant.reader.network;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The reader module's HTTP client: TLS checked against the device's trusted certificates.
 */
public final class SSLOkHttpClientFactory {

    private SSLOkHttpClientFactory() {
    }

    public static OkHttpClient get(Context context) throws GeneralSecurityException, IOException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        // Uses the first trust manager and casts it to X509TrustManager; any other type fails here
        // with a ClassCastException.
        X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        // The trust manager is passed along with the socket factory so that OkHttp can work with
        // certificate chains itself.
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }
}
