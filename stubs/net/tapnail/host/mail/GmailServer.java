// Replacement for the Gmail API's send call (Google's servers are not here): each message the app
// sends with an accepted OAuth token is kept with its sender, recipients, subject, text and
// attachments, so a run can read what was sent. Other tokens are refused with 401.
package net.tapnail.host.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Takes Gmail API send requests, decodes the base64url raw MIME message (after gunzipping a
 * gzip-encoded body) and keeps its first sender, To and Cc addresses, subject, joined text parts
 * and attachments by file name, which getSent returns as a copy. Unlike Gmail, which checks OAuth
 * tokens with Google and delivers the mail, this stub accepts only bearer tokens registered
 * through acceptToken and delivers nothing. The id it answers with is the nanosecond clock in hex,
 * and it is also used as the thread id.
 */
public class GmailServer implements HttpHandler {

    public static class SentMessage {
        public String userId;
        public String from;
        public final List<String> to = new ArrayList<>();
        public final List<String> cc = new ArrayList<>();
        public String subject;
        public String text = "";
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();
    }

    private final Set<String> acceptedTokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<SentMessage> sent = Collections.synchronizedList(new ArrayList<SentMessage>());

    public void acceptToken(String token) {
        acceptedTokens.add(token);
    }

    public List<SentMessage> getSent() {
        return new ArrayList<>(sent);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        try {
            if (token == null || !acceptedTokens.contains(token)) {
                error(exchange, 401, "Invalid Credentials", "UNAUTHENTICATED");
                return;
            }
            // gmail/v1/users/{userId}/messages/send
            String[] parts = path.split("/");
            if (!"POST".equals(exchange.getRequestMethod()) || parts.length < 7 || !path.endsWith("/messages/send")) {
                error(exchange, 404, "Not Found", "NOT_FOUND");
                return;
            }
            byte[] content = LocalHttpServer.readBody(exchange);
            // the Google API client sends gzip-compressed bodies
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                content = readAll(new GZIPInputStream(new ByteArrayInputStream(content)));
            }
            JSONObject body = new JSONObject(new String(content, StandardCharsets.UTF_8));
            byte[] raw = Base64.getUrlDecoder().decode(body.getString("raw"));
            SentMessage message = parse(raw);
            message.userId = parts[4];
            sent.add(message);
            String id = Long.toHexString(System.nanoTime());
            LocalHttpServer.sendText(exchange, 200, "application/json; charset=UTF-8",
                    new JSONObject().put("id", id).put("threadId", id).put("labelIds", new org.json.JSONArray().put("SENT")).toString());
        } catch (JSONException | MessagingException | IllegalArgumentException e) {
            try {
                error(exchange, 400, "Invalid value for raw: " + e.getMessage(), "INVALID_ARGUMENT");
            } catch (JSONException ignored) {
                LocalHttpServer.sendText(exchange, 400, "text/plain", "bad request");
            }
        }
    }

    private static SentMessage parse(byte[] raw) throws MessagingException, IOException {
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
        SentMessage message = new SentMessage();
        Address[] from = mime.getFrom();
        message.from = from != null && from.length > 0 ? from[0].toString() : null;
        addAll(message.to, mime.getRecipients(Message.RecipientType.TO));
        addAll(message.cc, mime.getRecipients(Message.RecipientType.CC));
        message.subject = mime.getSubject();
        readPart(mime, message);
        return message;
    }

    private static void addAll(List<String> list, Address[] addresses) {
        if (addresses != null) {
            for (Address address : addresses) {
                list.add(address.toString());
            }
        }
    }

    private static void readPart(Part part, SentMessage message) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                readPart(child, message);
            }
        } else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            message.attachments.put(part.getFileName(), readAll(part.getInputStream()));
        } else if (part.isMimeType("text/*")) {
            message.text += part.getContent().toString();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int code, String text, String status) throws IOException, JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", text).put("status", status)
                .put("errors", new org.json.JSONArray().put(new JSONObject().put("message", text).put("domain", "global").put("reason", status.toLowerCase())));
        LocalHttpServer.sendText(exchange, code, "application/json; charset=UTF-8", new JSONObject().put("error", error).toString());
    }
}
