/*
 * Replaces the image loader's network fetch with a blocking call on the given OkHttp client.
 * Non-2xx responses become an IOException, which the loader treats as a failed download. On
 * success the body stream is returned, and the caller must close it.
 */
package com.fenvevo.merchant.reader.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Image downloads of the image loader through the reader module's OkHttp client.
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    private final OkHttpClient mClient;

    public OkHttpImageDownloader(Context context, OkHttpClient client) {
        super(context);
        mClient = client;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Response response = mClient.newCall(new Request.Builder().url(imageUri).build()).execute();
        if (!response.isSuccessful()) {
            // Closed before throwing so that the connection is released.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + imageUri);
        }
        return response.body().byteStream();
    }
}
