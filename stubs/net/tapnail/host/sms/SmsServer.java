// Replacement for the app maker's SMS service (sms/sms_api.php, not here): keeps each account's
// credit balance and history, and the messages it was asked to send (by SMS or by e-mail).
// A message costs one credit; a send the balance cannot cover is refused whole.
package net.tapnail.host.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmsServer implements HttpHandler {

    public static final int RESULT_OK = 1;
    public static final int RESULT_REFUSED = 0;
    public static final int RESULT_INSUFFICIENT_CREDIT = 3;

    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, List<JSONObject>> history = new HashMap<>();
    private final List<JSONObject> sentSms = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<Map<String, String>> sentMails = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Credit the account holds (bought earlier). */
    public synchronized void setBalance(String account, int credit) {
        balances.put(account, credit);
    }

    public synchronized int getBalance(String account) {
        Integer balance = balances.get(account);
        return balance == null ? 0 : balance;
    }

    /** Each element: {"phone": ..., "message": ...}. */
    public List<JSONObject> getSentSms() {
        return new ArrayList<>(sentSms);
    }

    public List<Map<String, String>> getSentMails() {
        return new ArrayList<>(sentMails);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalHttpServer.parseForm(new String(LocalHttpServer.readBody(exchange), StandardCharsets.UTF_8));
        try {
            String account = form.get("account");
            JSONObject answer = new JSONObject();
            switch (form.containsKey("mode") ? form.get("mode") : "") {
                case "1":
                    // a credit purchase: the purchase token cannot be verified with Google Play
                    // here (billing answers unpaid), so no credit is added
                    answer.put("result_code", RESULT_REFUSED);
                    break;
                case "2":
                    answer.put("result_code", send(account, new JSONArray(form.get("messages"))));
                    break;
                case "3":
                    answer = history(account, form.get("month"));
                    break;
                case "4":
                    answer.put("result_code", RESULT_OK).put("balance", getBalance(account));
                    break;
                case "7":
                    sentMails.add(form);
                    answer.put("result_code", RESULT_OK);
                    break;
                default:
                    answer.put("result_code", RESULT_REFUSED);
            }
            LocalHttpServer.sendText(exchange, 200, "application/json", answer.toString());
        } catch (JSONException | RuntimeException e) {
            LocalHttpServer.sendText(exchange, 200, "application/json", "{\"result_code\":0}");
        }
    }

    private synchronized int send(String account, JSONArray messages) throws JSONException {
        if (account == null || getBalance(account) < messages.length()) {
            return RESULT_INSUFFICIENT_CREDIT;
        }
        for (int i = 0; i < messages.length(); i++) {
            sentSms.add(messages.getJSONObject(i));
        }
        balances.put(account, getBalance(account) - messages.length());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        List<JSONObject> entries = history.get(account);
        if (entries == null) {
            entries = new ArrayList<>();
            history.put(account, entries);
        }
        entries.add(new JSONObject().put("delta", -messages.length()).put("failed_count", 0)
                .put("date_time", format.format(new Date())));
        return RESULT_OK;
    }

    /** The entries of the month asked for ("yyyy-MM"), after the balance the month opened with. */
    private synchronized JSONObject history(String account, String month) throws JSONException {
        JSONArray items = new JSONArray();
        int opening = getBalance(account);
        List<JSONObject> entries = history.get(account);
        if (entries != null && month != null) {
            for (JSONObject entry : entries) {
                String dateTime = entry.getString("date_time");
                if (dateTime.startsWith(month)) {
                    items.put(entry);
                }
                if (dateTime.compareTo(month) >= 0) {
                    opening -= entry.getInt("delta");
                }
            }
        }
        return new JSONObject().put("result_code", RESULT_OK).put("opening_balance", opening).put("history", items);
    }
}
