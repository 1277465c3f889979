// Replacement for Dropbox's API and content servers (not here): the files the app uploads are
// kept in a folder on this machine and served back by the calls the app makes through the
// Dropbox SDK (upload, download, list folder, metadata, delete, move, current account, token
// revoke). Tokens are accepted unless revoked or expired here.
package net.tapnail.host.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves each route from a folder under root, answering with JSON metadata or Dropbox-style 409
 * errors whose summary and tag name the failing argument. Paths are lowercased before they touch
 * disk, so names that differ only in case share one file.
 */
public class DropboxServer implements HttpHandler {

    private final File root;
    private final String email;
    private final Set<String> refusedTokens = Collections.synchronizedSet(new HashSet<String>());

    public DropboxServer(File root, String email) {
        this.root = root;
        this.email = email;
        root.mkdirs();
    }

    /** The token is refused from now on, as an expired one is. */
    public void expireToken(String token) {
        refusedTokens.add(token);
    }

    /** The token is accepted again. */
    public void acceptToken(String token) {
        refusedTokens.remove(token);
    }

    /** The file kept at a Dropbox path ("/sync_v2/sync.properties"), whether it exists or not. */
    public File fileAt(String path) {
        return new File(root, path.toLowerCase(Locale.ROOT));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any token not revoked or expired here is accepted, whereas Dropbox checks it. A
            // missing or malformed Authorization header also gets the expired_access_token 401
            // here.
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            if (token == null || refusedTokens.contains(token)) {
                error(exchange, 401, "expired_access_token/", new JSONObject().put(".tag", "expired_access_token"));
                return;
            }
            String route = exchange.getRequestURI().getPath();
            byte[] body = LocalHttpServer.readBody(exchange);
            String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            // routes without an argument send the JSON value null
            JSONObject arg = argHeader != null ? new JSONObject(argHeader)
                    : text.startsWith("{") && !route.endsWith("/upload") ? new JSONObject(text) : new JSONObject();
            switch (route) {
                case "/2/files/upload":
                    // The upload's mode and autorename arguments are ignored, so an existing file
                    // is always overwritten, never renamed or refused with a conflict.
                    upload(exchange, arg.getString("path"), body);
                    break;
                case "/2/files/download":
                    download(exchange, arg.getString("path"));
                    break;
                case "/2/files/list_folder":
                    listFolder(exchange, arg.getString("path"), arg.optBoolean("recursive"));
                    break;
                case "/2/files/get_metadata":
                    getMetadata(exchange, arg.getString("path"));
                    break;
                case "/2/files/delete_v2":
                    delete(exchange, arg.getString("path"));
                    break;
                case "/2/files/move_v2":
                    move(exchange, arg.getString("from_path"), arg.getString("to_path"));
                    break;
                case "/2/users/get_current_account":
                    json(exchange, account());
                    break;
                case "/2/auth/token/revoke":
                    refusedTokens.add(token);
                    LocalHttpServer.sendText(exchange, 200, "application/json", "null");
                    break;
                default:
                    LocalHttpServer.sendText(exchange, 404, "text/plain", "Unknown API function: " + route);
            }
        } catch (JSONException e) {
            LocalHttpServer.sendText(exchange, 400, "text/plain", "Error in call: " + e.getMessage());
        }
    }

    private void upload(HttpExchange exchange, String path, byte[] content) throws IOException, JSONException {
        File file = fileAt(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        json(exchange, metadata(path, file));
    }

    private void download(HttpExchange exchange, String path) throws IOException, JSONException {
        File file = fileAt(path);
        if (!file.isFile()) {
            notFound(exchange, "path");
            return;
        }
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(path, file).toString());
        LocalHttpServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private void listFolder(HttpExchange exchange, String path, boolean recursive) throws IOException, JSONException {
        File folder = path.isEmpty() ? root : fileAt(path);
        if (!folder.isDirectory()) {
            notFound(exchange, "path");
            return;
        }
        JSONArray entries = new JSONArray();
        addEntries(entries, folder, path, recursive);
        // has_more is always false and the cursor is only a label. The real API can split a large
        // folder over several pages.
        json(exchange, new JSONObject().put("entries", entries).put("cursor", "cursor-" + path).put("has_more", false));
    }

    private void addEntries(JSONArray entries, File folder, String path, boolean recursive) throws JSONException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        List<File> sorted = new ArrayList<>();
        Collections.addAll(sorted, children);
        Collections.sort(sorted);
        for (File child : sorted) {
            String childPath = path + "/" + child.getName();
            entries.put(metadata(childPath, child));
            if (recursive && child.isDirectory()) {
                addEntries(entries, child, childPath, true);
            }
        }
    }

    private void getMetadata(HttpExchange exchange, String path) throws IOException, JSONException {
        File file = fileAt(path);
        if (!file.exists()) {
            notFound(exchange, "path");
            return;
        }
        json(exchange, metadata(path, file));
    }

    private void delete(HttpExchange exchange, String path) throws IOException, JSONException {
        File file = fileAt(path);
        if (!file.exists()) {
            notFound(exchange, "path_lookup");
            return;
        }
        JSONObject metadata = metadata(path, file);
        deleteRecursively(file);
        json(exchange, new JSONObject().put("metadata", metadata));
    }

    private void move(HttpExchange exchange, String from, String to) throws IOException, JSONException {
        File source = fileAt(from);
        File target = fileAt(to);
        if (!source.exists()) {
            notFound(exchange, "from_lookup");
            return;
        }
        if (target.exists()) {
            // The conflict is always tagged folder, even when a file stands at the target.
            error(exchange, 409, "to/conflict/", new JSONObject().put(".tag", "to")
                    .put("to", new JSONObject().put(".tag", "conflict").put("conflict", new JSONObject().put(".tag", "folder"))));
            return;
        }
        target.getParentFile().mkdirs();
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
        json(exchange, new JSONObject().put("metadata", metadata(to, target)));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private JSONObject metadata(String path, File file) throws JSONException {
        String lower = path.toLowerCase(Locale.ROOT);
        // path_display repeats the lowercased path, where Dropbox keeps the stored case.
        JSONObject metadata = new JSONObject()
                .put(".tag", file.isDirectory() ? "folder" : "file")
                .put("name", file.getName())
                .put("id", "id:" + Integer.toHexString(lower.hashCode()))
                .put("path_lower", lower)
                .put("path_display", lower);
        if (!file.isDirectory()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            // client_modified and server_modified are both the file's modification time here, not
            // the time the client sent. rev is that time as 12 hex digits.
            metadata.put("client_modified", modified)
                    .put("server_modified", modified)
                    .put("rev", String.format(Locale.US, "%012x", file.lastModified()))
                    .put("size", file.length());
        }
        return metadata;
    }

    private JSONObject account() throws JSONException {
        String name = email.substring(0, email.indexOf('@'));
        return new JSONObject()
                .put("account_id", "dbid:" + String.format(Locale.US, "%035d", Math.abs((long) email.hashCode())))
                .put("name", new JSONObject().put("given_name", name).put("surname", "").put("familiar_name", name)
                        .put("display_name", name).put("abbreviated_name", name.substring(0, 1).toUpperCase(Locale.ROOT)))
                .put("email", email)
                .put("email_verified", true)
                .put("disabled", false)
                .put("locale", "en")
                .put("referral_link", "https://db.tt/local")
                .put("is_paired", false)
                .put("account_type", new JSONObject().put(".tag", "basic"))
                .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1").put("home_namespace_id", "1"));
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        LocalHttpServer.sendText(exchange, 200, "application/json", body.toString());
    }

    private static void notFound(HttpExchange exchange, String tag) throws IOException, JSONException {
        error(exchange, 409, tag + "/not_found/", new JSONObject().put(".tag", tag)
                .put(tag, new JSONObject().put(".tag", "not_found")));
    }

    private static void error(HttpExchange exchange, int status, String summary, JSONObject error) throws IOException, JSONException {
        LocalHttpServer.sendText(exchange, status, "application/json",
                new JSONObject().put("error_summary", summary).put("error", error).toString());
    }
}
