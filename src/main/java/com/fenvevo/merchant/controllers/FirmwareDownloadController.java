/*
 * Two background operations share one HTTP client, a main-thread handler and the cancel state: an
 * update query that parses the server's JSON into FirmwareInfo, and a download that fetches each
 * listed file and checks its SHA-256. Each runs on a new thread, uses fetch for the network and
 * hands its outcome to deliver, which posts the callback to the main looper unless cancel was
 * called after the latest start.
 */
package com.fenvevo.merchant.controllers;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.merchant.Models.FirmwareBytes;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.support.AppConstants;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the firmware server whether a reader needs new firmware, and downloads the files of an
 * update, each checked against its SHA-256. Results are delivered on the main thread.
 */
public class FirmwareDownloadController {

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        void onNoFirmwareUpdateFound();
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadFailed();

        void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareFiles);
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by fetch before each request so cancelFirmwareDownload, on another thread, can abort the
     * one in flight.
     */
    private volatile Call mCall;
    /**
     * Cleared at each start and set by cancel; deliver drops the callback only when cancel ran
     * after the latest start.
     */
    private volatile boolean mCancelled;

    /** GET firmware?reader=&serial=&version=: 200 with the update's info, 204 when none is due. */
    public void getFirmwareUpdateInfo(final OnFirmwareInfoResult callback, final CardReaderDeviceInfo deviceInfo) {
        mCancelled = false;
        // For example, serial 123 and version 1.0 give
        // .../firmware?reader=...&serial=123&version=1.0, with values URL-encoded by HttpUrl.
        final HttpUrl url = HttpUrl.get(AppConstants.FIRMWARE_SERVER_URL).newBuilder()
                .addPathSegment("firmware")
                .addQueryParameter("reader", String.valueOf(deviceInfo.getReaderType()))
                .addQueryParameter("serial", deviceInfo.getSerialNumber())
                .addQueryParameter("version", deviceInfo.getFirmwareVersion())
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirmwareInfo info = null;
                try {
                    byte[] body = fetch(url);
                    // A 204 gives an empty body and a non-2xx gives null; both leave info null and
                    // end in onNoFirmwareUpdateFound.
                    if (body != null && body.length > 0) {
                        info = JsonHelperFactory.getParser().parseModel(new String(body, "UTF-8"), FirmwareInfo.class);
                    }
                } catch (IOException | JsonParsingException e) {
                    // Network and parse failures are reported like no update; so is an answer
                    // without a file list.
                    info = null;
                }
                final FirmwareInfo result = info;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getFirmwareFiles() != null) {
                            callback.onFirmwareUpdateFound(result);
                        } else {
                            callback.onNoFirmwareUpdateFound();
                        }
                    }
                });
            }
        }).start();
    }

    /** Downloads the files in order; one failed download or checksum fails the whole update. */
    public void startFirmwareDownload(final OnFirmwareDownloadResult callback, final List<FirmwareInfo.FirmwareFile> files) {
        mCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled in list order and set to null at the first failure; an empty file list
                // succeeds with an empty result.
                List<FirmwareBytes> loaded = new ArrayList<>();
                try {
                    for (FirmwareInfo.FirmwareFile file : files) {
                        // Relative file paths are resolved against the server base; resolve gives
                        // null for an unusable link, which fails the download.
                        HttpUrl url = HttpUrl.get(AppConstants.FIRMWARE_SERVER_URL).resolve(file.getUrl());
                        byte[] bytes = url == null ? null : fetch(url);
                        // A non-2xx status or a digest mismatch stops the loop, and files already
                        // fetched are discarded.
                        if (bytes == null || !sha256Hex(bytes).equalsIgnoreCase(file.getSha256())) {
                            loaded = null;
                            break;
                        }
                        loaded.add(new FirmwareBytes(file.getName(), bytes));
                    }
                } catch (IOException e) {
                    // An IOException, including the one a cancelled call throws, also fails the
                    // whole download.
                    loaded = null;
                }
                final List<FirmwareBytes> result = loaded;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onFirmwareDownloadSucceeded(result);
                        } else {
                            callback.onFirmwareDownloadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    public void cancelFirmwareDownload() {
        // The flag is set before cancelling so a fetch failing from the cancel cannot deliver;
        // mCall is copied once so the null check and cancel see the same call.
        mCancelled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** The body of a 2xx answer (empty for 204), or null for any other status. */
    private byte[] fetch(HttpUrl url) throws IOException {
        // Each fetch replaces mCall, so only the latest request can be cancelled.
        mCall = mClient.newCall(new Request.Builder().url(url).build());
        try (Response response = mCall.execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // A missing body becomes an empty array, so every 2xx yields non-null bytes.
            return response.body() == null ? new byte[0] : response.body().bytes();
        }
    }

    private void deliver(Runnable result) {
        // Checked at posting time on the worker thread; a cancel after posting does not stop the
        // callback.
        if (!mCancelled) {
            mMainHandler.post(result);
        }
    }

    /**
     * Returns 64 lowercase hex characters; the caller compares case-insensitively, so an uppercase
     * expected sum also matches.
     */
    static String sha256Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                // %02x prints a Byte's unsigned value, so -1 becomes ff and 10 becomes 0a, always
                // two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
