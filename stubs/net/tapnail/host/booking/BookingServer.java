// Replacement for the app maker's online-booking server (booking/online_booking_setup.php, not
// here): keeps accounts with their devices' push tokens, PINs, salon info, master data and block
// slots, answering the app's "mode" commands 1-10. A customer's booking request made on the
// booking site (requestBooking) is kept and pushed to the account's devices.
package net.tapnail.host.booking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;
import net.tapnail.host.push.PushServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * handle decodes the form body and computes the answer while holding the server's lock. It pushes
 * a mode 4 PIN only after the lock is released. requestBooking likewise copies the device tokens
 * under the lock and pushes outside it, so a push never runs while the lock is held. An unknown or
 * missing mode, or a failed precondition, answers result_code 0. A JSONException or
 * RuntimeException instead answers an empty JSON object with no result_code. Mode 4 formats the
 * PIN to four digits, so a draw of 7 gives "0007".
 */
public class BookingServer implements HttpHandler {

    public static class Account {
        public final String name;
        /** device id -> push token */
        public final Map<String, String> devices = new LinkedHashMap<>();
        public String pin;
        public String masterData;
        public String salonName = "";
        public String salonTel = "";
        public String salonEmail = "";
        public String intervalMins;
        public String blockSlots;
        public final List<Map<String, String>> requests = new ArrayList<>();

        Account(String name) {
            this.name = name;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final PushServer push;
    private final Random random = new Random();

    public BookingServer(PushServer push) {
        this.push = push;
    }

    public synchronized Account getAccount(String name) {
        return accounts.get(name);
    }

    /**
     * A customer books on the site: the request is kept and pushed, with the fields the app
     * reads, to every device of the account. Returns false for an unknown account.
     */
    public boolean requestBooking(String account, Map<String, String> request) {
        List<String> tokens;
        synchronized (this) {
            Account acc = accounts.get(account);
            if (acc == null) {
                return false;
            }
            acc.requests.add(request);
            tokens = new ArrayList<>(acc.devices.values());
        }
        for (String token : tokens) {
            push.send(token, request);
        }
        return true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalHttpServer.parseForm(new String(LocalHttpServer.readBody(exchange), StandardCharsets.UTF_8));
        JSONObject answer;
        try {
            answer = answer(form);
        } catch (JSONException | RuntimeException e) {
            answer = new JSONObject();
        }
        LocalHttpServer.sendText(exchange, 200, "application/json", answer.toString());
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String name = form.get("account");
        String deviceId = form.get("device_id");
        String pushToken = null;
        String pushText = null;
        JSONObject answer = new JSONObject();
        int code = 0;
        synchronized (this) {
            Account account = name == null ? null : accounts.get(name);
            switch (form.containsKey("mode") ? form.get("mode") : "") {
                case "1": // name check: 2 when free
                    code = account == null && name != null && !name.isEmpty() ? 2 : 1;
                    break;
                case "2": // create the account with this device
                    if (account == null && name != null && !name.isEmpty()) {
                        account = new Account(name);
                        account.devices.put(deviceId, form.get("token"));
                        accounts.put(name, account);
                        code = 1;
                    }
                    break;
                case "3": // master data and salon info
                    if (account != null) {
                        account.masterData = form.get("master_data");
                        account.salonName = form.get("salon_name");
                        account.salonTel = form.get("salon_tel");
                        account.salonEmail = form.get("salon_email");
                        account.intervalMins = form.get("interval_mins");
                        code = 1;
                    }
                    break;
                case "4": // a PIN for connecting another device, pushed to the account's first device
                    if (account != null && !account.devices.isEmpty()) {
                        account.pin = String.format(Locale.US, "%04d", random.nextInt(10000));
                        pushToken = account.devices.values().iterator().next();
                        pushText = account.pin;
                        code = 1;
                    }
                    break;
                case "5":
                    code = account != null && account.pin != null && account.pin.equals(form.get("pin")) ? 1 : 0;
                    break;
                case "6": // connect a device with the PIN ("existing": a device already connected)
                    if (account != null && (account.pin != null && account.pin.equals(form.get("pin"))
                            || "existing".equals(form.get("pin")) && account.devices.containsKey(deviceId))) {
                        account.devices.put(deviceId, form.get("token"));
                        account.pin = null;
                        code = 1;
                    }
                    break;
                case "7": // rename the account this device holds
                    Account original = accounts.get(form.get("original_account"));
                    if (original != null && account == null && name != null && original.devices.containsKey(deviceId)) {
                        accounts.remove(original.name);
                        Account renamed = new Account(name);
                        renamed.devices.putAll(original.devices);
                        renamed.devices.put(deviceId, form.get("token"));
                        renamed.masterData = original.masterData;
                        renamed.salonName = original.salonName;
                        renamed.salonTel = original.salonTel;
                        renamed.salonEmail = original.salonEmail;
                        accounts.put(name, renamed);
                        code = 1;
                    }
                    break;
                case "8": // a device already known to the account
                    code = account != null && account.devices.containsKey(deviceId) ? 1 : 0;
                    break;
                case "9":
                    if (account != null) {
                        answer.put("salon_name", account.salonName).put("salon_tel", account.salonTel)
                                .put("salon_email", account.salonEmail);
                        code = 1;
                    }
                    break;
                case "10":
                    if (account != null) {
                        account.blockSlots = form.get("block_slot_data");
                        code = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (pushToken != null) {
            Map<String, String> data = new HashMap<>();
            data.put("message", pushText);
            push.send(pushToken, data);
        }
        return answer.put("result_code", code);
    }
}
