/*
 * Static service that downloads receipt images and sends them as raw bytes to a network printer on
 * port 9100. Public methods only queue work on one background thread, so downloads and prints run
 * one at a time in the order they were requested. Each downloaded image is cached as a file named
 * by its URL's hash and reused by later prints until clearCache. Outcomes are posted as bus events
 * on the main thread. Printer address, auto-print and copy count come from their own preferences
 * file.
 */
package com.fenvevo.merchant.print;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingSucceededEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prints receipt images on a network receipt printer (raw print port) chosen in the payment
 * settings, whose address and options are kept in preferences. Receipt images are downloaded from
 * the URLs the server gives and cached until the screen closes. Results go out on the bus.
 */
public final class ReceiptPrintService {

    private static final String PREFS_NAME = "receipt_printing";
    private static final String KEY_PRINTER_ADDRESS = "printer_address";
    private static final String KEY_AUTO_PRINT = "auto_print";
    private static final String KEY_PRINT_COUNT = "print_count";
    /**
     * Raw print port: the image bytes are written to it unchanged.
     */
    private static final int PRINTER_PORT = 9100;

    /**
     * A single worker thread runs all downloads and prints, so two prints never write to the
     * printer at the same time.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bus events are posted through the main looper, not from the worker thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ReceiptPrintService() {
    }

    public static boolean isPrintingEnabled() {
        return CoreState.isPrintingEnabled();
    }

    public static boolean isPrinterSelected() {
        // A printer counts as selected once any address is stored; whether it can be reached is
        // only found out when printing.
        return getPrinterAddress() != null;
    }

    public static boolean isAutoPrintingEnabled() {
        return prefs().getBoolean(KEY_AUTO_PRINT, false);
    }

    public static int getReceiptPrintCount() {
        // One copy when no count was ever stored.
        return prefs().getInt(KEY_PRINT_COUNT, 1);
    }

    public static void printReceiptForUrls(Activity activity, Map<String, String> receiptUrls) {
        printReceiptForUrls(activity, receiptUrls, 1);
    }

    public static void printReceiptForUrls(Activity activity, final Map<String, String> receiptUrls, final int count) {
        // The URL is picked on the calling thread, so the map is read before this call returns and
        // the worker only gets the string.
        final String url = pickUrl(receiptUrls);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                print(url, count);
            }
        });
    }

    /** A historic receipt, looked up on the receipts address of the transaction code. */
    public static void printReceiptForTransactionCode(Activity activity, final String transactionCode) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A historic receipt is always printed once, whatever getReceiptPrintCount says.
                print(receiptUrlFor(transactionCode), 1);
            }
        });
    }

    public static void cacheReceiptImageForUrls(Activity activity, Map<String, String> receiptUrls) {
        final String url = pickUrl(receiptUrls);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Fetches the image ahead of printing so a later print finds the file; the bytes
                // are discarded and a failure here posts no event.
                cachedImage(url);
            }
        });
    }

    public static void cacheReceiptImageForTransactionCode(Activity activity, final String transactionCode) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cachedImage(receiptUrlFor(transactionCode));
            }
        });
    }

    public static void clearCache() {
        // listFiles gives null when the folder cannot be listed, and then nothing is deleted.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void print(String url, int count) {
        String printer = getPrinterAddress();
        if (printer == null) {
            // The printer is checked first, so with no address stored nothing is downloaded.
            post(new ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.NO_PRINTER));
            return;
        }
        byte[] image = cachedImage(url);
        if (image == null) {
            post(new ReceiptImageDownloadFailedEvent());
            return;
        }
        // Socket and stream close when the block ends, on success or failure; connect and write
        // errors both become PRINTER_UNREACHABLE.
        try (Socket socket = new Socket(printer, PRINTER_PORT); OutputStream out = socket.getOutputStream()) {
            for (int i = 0; i < count; i++) {
                // Copies are the same image sent back to back on one connection, e.g. count 2
                // writes it twice.
                out.write(image);
            }
            out.flush();
            post(new ReceiptPrintingSucceededEvent());
        } catch (IOException e) {
            post(new ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.PRINTER_UNREACHABLE));
        }
    }

    /**
     * Synchronized so two calls for the same URL cannot write the same cache file at once.
     */
    private static synchronized byte[] cachedImage(String url) {
        if (url == null) {
            return null;
        }
        // The file name is the hex of the URL string's hashCode; an existing file is used as it
        // is, without checking its age.
        File file = new File(cacheDir(), Integer.toHexString(url.hashCode()));
        try {
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = new java.io.FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // A failed download or read deletes the file, so a partial image is never reused and
            // the next call downloads again.
            file.delete();
            return null;
        }
    }

    private static String pickUrl(Map<String, String> receiptUrls) {
        if (receiptUrls == null || receiptUrls.isEmpty()) {
            return null;
        }
        String url = receiptUrls.get("image");
        // The "image" entry wins; otherwise the first value in the map's iteration order is used.
        return url != null ? url : receiptUrls.values().iterator().next();
    }

    private static String receiptUrlFor(String transactionCode) {
        // Joined without adding a slash, e.g. code TX1 gives the base URL followed by
        // receipts/TX1.png, so the base must end with one.
        return CoreState.getApiBaseUrl() + "receipts/" + transactionCode + ".png";
    }

    private static String getPrinterAddress() {
        return prefs().getString(KEY_PRINTER_ADDRESS, null);
    }

    private static File cacheDir() {
        File dir = new File(CoreState.Instance().getContext().getCacheDir(), "receipts");
        // Created on every use, so downloads still work after the system empties the app's cache
        // folder.
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences prefs() {
        return CoreState.Instance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void post(final Object event) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; the event object is the one captured when post was
                // called.
                CoreState.getBus().post(event);
            }
        });
    }
}
