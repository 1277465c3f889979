package com.fenvevo.merchant.Network;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain downloads outside the JSON-RPC channel.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Fetches one URL as text off the main thread; the callback hears the body, or onError for a
     * failed request or a non-2xx answer; a cancelled task calls onCancelled instead.
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {

        public interface Callback {
            void onSuccess(String body);

            void onError();

            void onCancelled();
        }

        private static final OkHttpClient sClient = new OkHttpClient();
        private final Callback mCallback;

        public DownloadTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected String doInBackground(String... urls) {
            Request request = new Request.Builder().url(urls[0]).build();
            try (Response response = sClient.newCall(request).execute()) {
                return response.isSuccessful() && response.body() != null ? response.body().string() : null;
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            if (body != null) {
                mCallback.onSuccess(body);
            } else {
                mCallback.onError();
            }
        }

        @Override
        protected void onCancelled(String body) {
            mCallback.onCancelled();
        }
    }
}
