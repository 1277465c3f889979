// Replacement for the card readers' firmware server (the host is not here), reached through
// AppConstants.FIRMWARE_SERVER_URL. It keeps the firmware published per reader type and answers
// GET firmware?reader=&serial=&version= with the update's info (version, note, files with their
// SHA-256) when the reader's version is older, or 204 when none is due; GET files/NAME serves a
// file. A file can be published damaged: then what is served differs from its announced SHA-256.
// GET man/speed_configuration-android.json serves the audio-cable speed negotiation configuration:
// one "default" configuration (tx 10 to 4, rx 12 to 4, no voice recognition), no per-model filters.
package net.tapnail.host.firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirmwareServer implements HttpHandler {

    private static final class Release {
        String version;
        String note;
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> sha256 = new LinkedHashMap<>();
    }

    private static final String SPEED_CONFIGURATION = "{\"configurations\":{\"default\":{\"tx_start\":10,\"rx_start\":12,"
            + "\"tx_target\":4,\"rx_target\":4,\"use_voice_rec\":false}},\"devices\":{}}";

    private final Map<String, Release> releases = new LinkedHashMap<>();
    private final Map<String, byte[]> served = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    /** Publishes version for readers of readerType; each file's content becomes the reader's. */
    public synchronized void publish(String readerType, String version, String note, boolean damaged, Map<String, byte[]> files) {
        Release release = new Release();
        release.version = version;
        release.note = note;
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String name = readerType + "-" + version + "-" + file.getKey();
            release.files.put(name, file.getValue());
            release.sha256.put(name, sha256(file.getValue()));
            byte[] content = file.getValue().clone();
            if (damaged && content.length > 0) {
                content[content.length - 1] ^= 0x5a;
            }
            served.put(name, content);
        }
        releases.put(readerType, release);
    }

    public synchronized void clear() {
        releases.clear();
        served.clear();
        requests.clear();
    }

    /** The paths asked for, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String contentType = "application/json";
        int status = 200;
        synchronized (this) {
            requests.add(path);
            if (path.endsWith("/firmware")) {
                Map<String, String> query = LocalHttpServer.parseForm(exchange.getRequestURI().getRawQuery());
                Release release = releases.get(query.get("reader"));
                if (release == null || compare(query.get("version"), release.version) >= 0) {
                    status = 204;
                    body = new byte[0];
                } else {
                    body = info(release).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.endsWith("/man/speed_configuration-android.json")) {
                body = SPEED_CONFIGURATION.getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/files/")) {
                body = served.get(path.substring(path.lastIndexOf('/') + 1));
                contentType = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        LocalHttpServer.send(exchange, status, contentType, body);
    }

    private static String info(Release release) {
        try {
            JSONArray files = new JSONArray();
            for (String name : release.files.keySet()) {
                files.put(new JSONObject().put("name", name).put("url", "files/" + name).put("sha256", release.sha256.get(name)));
            }
            return new JSONObject().put("version", release.version).put("message", release.note)
                    .put("firmware_files", files).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions part by part ("1.10" is after "1.9"); a missing version is oldest. */
    static int compare(String a, String b) {
        if (a == null) {
            return -1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
