// Replacement for the card-payment module's payment server (not here): the JSON-RPC API
// (api/0.1/: login, shelves, account details, checkout screens, checkout, transaction status,
// cancel, receipt request, dashboard token, log), the transaction gateway (txgw/: card checkout,
// signature) and the dashboard web page (dashboard/) with its password reset page. It keeps merchants,
// access tokens, transactions (a terminal payment's signature too), the receipts, log lines and
// password reset requests it was sent, and answers from them: a wrong password
// is refused, an unknown or expired access token gets error 1000, a card transaction may stay
// PENDING for some status polls before it reaches its final status.
package net.tapnail.host.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves three mounts on one local HTTP server: JSON-RPC calls under api/0.1/ and txgw/ go to one
 * synchronized dispatcher, call, which differs only by the gateway flag, and dashboard/ serves
 * HTML pages. A login compares the SHA-256 hex of the stored password with password_hash and hands
 * out a random access token. Other methods find the merchant by that token and find transactions
 * by id, code or foreign id, refusing those of another merchant. Setters such as setMaintenance,
 * setCardOutcome, setDropCheckoutAnswers and expireAccessTokens let a run force errors and
 * outcomes, and getters return copies of what was kept. The checkout answer counts as one status
 * poll, so with two pending polls the checkout answers PENDING and the first status request gives
 * the final status.
 */
public class PaymentServer {

    public static final int ERROR_WRONG_CREDENTIALS = 4;
    public static final int ERROR_UPDATE_REQUIRED = 8;
    public static final int ERROR_MAINTENANCE = 515;
    public static final int ERROR_ACCESS_TOKEN_EXPIRED = 1000;
    public static final int ERROR_UNKNOWN_TRANSACTION = 404;

    /** A merchant account. */
    public static final class Merchant {
        final String email;
        final String passwordHash;
        final String merchantCode;
        final String businessName;
        final String countryCode;
        final String currency;
        int checkoutPreferenceId = 1;
        boolean terminal;
        boolean cableReader;

        Merchant(String email, String password, String merchantCode, String businessName, String countryCode, String currency) {
            this.email = email;
            this.passwordHash = sha256(password);
            this.merchantCode = merchantCode;
            this.businessName = businessName;
            this.countryCode = countryCode;
            this.currency = currency;
        }

        public int getCheckoutPreferenceId() {
            return checkoutPreferenceId;
        }
    }

    /** A transaction the server made for a checkout. */
    public static final class Transaction {
        public final int id;
        public final String code;
        public final String merchantEmail;
        public final String amount;
        public final String currency;
        public final String paymentType;
        public final String foreignTransactionId;
        String status;
        String finalStatus;
        int pendingPolls;
        JSONObject signature;
        final List<JSONObject> receipts = new ArrayList<>();

        Transaction(int id, String merchantEmail, JSONObject params) {
            this.id = id;
            this.code = "TX" + (100000 + id);
            this.merchantEmail = merchantEmail;
            this.amount = params.optString("amount");
            this.currency = params.optString("currency");
            this.paymentType = params.optString("payment_type", "card");
            this.foreignTransactionId = params.optString("foreign_transaction_id", null);
        }

        public synchronized String getStatus() {
            return status;
        }

        /** The cardholder's signature sent with a terminal payment's outcome, or null. */
        public synchronized JSONObject getSignature() {
            return signature;
        }

        public synchronized List<JSONObject> getReceipts() {
            return new ArrayList<>(receipts);
        }
    }

    private final LocalHttpServer http;
    private final Map<String, Merchant> merchants = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> dashboardTokens = new HashMap<>();
    private final Map<Integer, Transaction> transactions = new HashMap<>();
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> passwordResets = new ArrayList<>();
    private int nextTransactionId = 1;
    private boolean maintenance;
    private String cardFinalStatus = "SUCCESSFUL";
    private int cardPendingPolls;
    private String forcedUpdateMessage;
    private boolean dropCheckoutAnswers;

    public PaymentServer() throws IOException {
        this(0);
    }

    /** Listens on that port (0 picks a free one). */
    public PaymentServer(int port) throws IOException {
        http = new LocalHttpServer(port)
                .mount("/api/0.1/", new RpcHandler(false))
                .mount("/txgw/", new RpcHandler(true))
                .mount("/dashboard/", new DashboardHandler());
    }

    public PaymentServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop();
    }

    /** The base address the module's EnvironmentUtil setting takes ("http://127.0.0.1:port/"). */
    public String getBaseUrl() {
        return "http://" + http.getHostAndPort() + "/";
    }

    public synchronized void addMerchant(String email, String password, String merchantCode, String businessName,
                                         String countryCode, String currency) {
        merchants.put(email, new Merchant(email, password, merchantCode, businessName, countryCode, currency));
    }

    /** The merchant also takes cards on a Miura terminal (an Adyen account and that payment setting). */
    public synchronized void enableTerminal(String email) {
        merchants.get(email).terminal = true;
    }

    /** The merchant also takes cards on a PIN+ reader on the phone's audio cable (that payment setting). */
    public synchronized void enableCableReader(String email) {
        merchants.get(email).cableReader = true;
    }

    public synchronized Merchant getMerchant(String email) {
        return merchants.get(email);
    }

    /** While on, every call is answered with error 515 (maintenance). */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** While set, logins are refused with error 8 and this message (the app must be updated). */
    public synchronized void setForcedUpdateMessage(String message) {
        forcedUpdateMessage = message;
    }

    /** How card transactions end: their final status, reached after that many status polls. */
    public synchronized void setCardOutcome(String finalStatus, int pendingPolls) {
        cardFinalStatus = finalStatus;
        cardPendingPolls = pendingPolls;
    }

    /**
     * While on, a checkout is carried out but its answer is lost (the connection closes), as when
     * the network drops mid-payment; the app must poll for the outcome.
     */
    public synchronized void setDropCheckoutAnswers(boolean on) {
        dropCheckoutAnswers = on;
    }

    /** Makes every access token handed out so far invalid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    public synchronized List<Transaction> getTransactions() {
        return new ArrayList<>(transactions.values());
    }

    public List<String> getLogLines() {
        return new ArrayList<>(logLines);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private class RpcHandler implements HttpHandler {
        private final boolean gateway;

        RpcHandler(boolean gateway) {
            this.gateway = gateway;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject response = new JSONObject();
            try {
                JSONObject request = new JSONObject(new String(LocalHttpServer.readBody(exchange), StandardCharsets.UTF_8));
                boolean drop;
                synchronized (PaymentServer.this) {
                    drop = dropCheckoutAnswers && "checkout".equals(request.optString("method"));
                }
                if (drop) {
                    try {
                        call(gateway, "checkout", request.optJSONObject("params"));
                    } catch (RpcError e) {
                        // the answer is lost either way
                    }
                    exchange.close();
                    return;
                }
                response.put("jsonrpc", "2.0");
                response.put("id", request.opt("id"));
                try {
                    response.put("result", call(gateway, request.getString("method"), request.optJSONObject("params")));
                } catch (RpcError e) {
                    JSONObject error = new JSONObject();
                    error.put("code", e.code);
                    error.put("message", e.getMessage());
                    error.put("long_message", e.getMessage());
                    response.put("error", error);
                }
            } catch (JSONException e) {
                LocalHttpServer.sendText(exchange, 400, "text/plain", "Bad request");
                return;
            }
            LocalHttpServer.sendText(exchange, 200, "application/json", response.toString());
        }
    }

    private synchronized Object call(boolean gateway, String method, JSONObject params) throws RpcError, JSONException {
        if (params == null) {
            params = new JSONObject();
        }
        if (maintenance) {
            throw new RpcError(ERROR_MAINTENANCE, "The service is under maintenance.");
        }
        switch (method) {
            case "log":
                logLines.add(params.has("message") ? params.optString("message") : String.valueOf(params.opt("extra")));
                return new JSONObject();
            case "login":
                return login(params);
            case "login_with_token":
                return loginWithToken(params);
            default:
                break;
        }
        Merchant merchant = merchantFor(params);
        switch (method) {
            // Every merchant gets the same two shelves.
            case "get_shelves":
                return new JSONObject().put("shelves", new JSONArray()
                        .put(new JSONObject().put("name", "Services"))
                        .put(new JSONObject().put("name", "Products")));
            case "update_details":
                if (params.has("checkout_preference_id")) {
                    int id = params.getInt("checkout_preference_id");
                    if ((id < 1 || id > (merchant.terminal ? TERMINAL_PREFERENCE : 3)) && !(merchant.cableReader && id == CABLE_READER_PREFERENCE)) {
                        throw new RpcError(400, "Unknown payment setting.");
                    }
                    merchant.checkoutPreferenceId = id;
                }
                return details(merchant);
            case "get_dashboard_token":
                String token = UUID.randomUUID().toString();
                dashboardTokens.put(token, merchant.email);
                return new JSONObject().put("token", token);
            case "checkout_screens":
                return checkoutScreens(merchant, params);
            case "checkout":
                return checkout(gateway, merchant, params);
            case "p11_payment":
                // the terminal payment of a gateway checkout may start
                return plainStatus(transactionFor(merchant, params)).put("action", "start_transaction");
            case "adyen_response":
                return terminalOutcome(transactionFor(merchant, params), params);
            case "get_transaction_status":
                return status(transactionFor(merchant, params));
            case "cancel_checkout":
                Transaction cancelled = transactionFor(merchant, params);
                synchronized (cancelled) {
                    if (!"SUCCESSFUL".equals(cancelled.status)) {
                        cancelled.status = "CANCELLED_IN_APP";
                        cancelled.finalStatus = "CANCELLED_IN_APP";
                        cancelled.pendingPolls = 0;
                    }
                }
                return status(cancelled);
            case "confirm_checkout":
            case "signature":
                return status(transactionFor(merchant, params));
            case "request_receipt":
                Transaction tx = transactionFor(merchant, params);
                String email = params.optString("customer_email_address", "");
                String phone = params.optString("customer_mobile_phone", "");
                if (email.isEmpty() && phone.isEmpty()) {
                    throw new RpcError(400, "No e-mail address or phone number.");
                }
                synchronized (tx) {
                    tx.receipts.add(new JSONObject().put("email", email).put("phone", phone));
                }
                // The receipt request is only recorded on the transaction, and nothing is e-mailed
                // or texted, yet the answer always reports it as sent.
                return new JSONObject().put("transaction_code", tx.code).put("sent", true);
            default:
                throw new RpcError(-32601, "Unknown method " + method);
        }
    }

    private JSONObject login(JSONObject params) throws RpcError, JSONException {
        if (forcedUpdateMessage != null) {
            throw new RpcError(ERROR_UPDATE_REQUIRED, forcedUpdateMessage);
        }
        Merchant merchant = merchants.get(params.optString("username"));
        if (merchant == null || !merchant.passwordHash.equals(params.optString("password_hash"))) {
            throw new RpcError(ERROR_WRONG_CREDENTIALS, "Wrong e-mail address or password.");
        }
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, merchant.email);
        return details(merchant).put("access_token", token);
    }

    private JSONObject loginWithToken(JSONObject params) throws RpcError, JSONException {
        String email = accessTokens.get(params.optString("access_token"));
        if (email == null) {
            throw new RpcError(ERROR_ACCESS_TOKEN_EXPIRED, "Invalid access token.");
        }
        return details(merchants.get(email)).put("access_token", params.optString("access_token"));
    }

    private Merchant merchantFor(JSONObject params) throws RpcError {
        String email = accessTokens.get(params.optString("access_token"));
        if (email == null) {
            throw new RpcError(ERROR_ACCESS_TOKEN_EXPIRED, "Your session has expired.");
        }
        return merchants.get(email);
    }

    private Transaction transactionFor(Merchant merchant, JSONObject params) throws RpcError {
        Transaction tx = null;
        if (params.has("transaction_id") && !params.isNull("transaction_id")) {
            tx = transactions.get(params.optInt("transaction_id", -1));
        }
        if (tx == null && params.has("transaction_code")) {
            for (Transaction t : transactions.values()) {
                if (t.code.equals(params.optString("transaction_code"))) {
                    tx = t;
                }
            }
        }
        if (tx == null && params.has("foreign_transaction_id") && !params.isNull("foreign_transaction_id")) {
            for (Transaction t : transactions.values()) {
                if (params.optString("foreign_transaction_id").equals(t.foreignTransactionId)
                        && (tx == null || t.id > tx.id)) {
                    tx = t;
                }
            }
        }
        if (tx == null || !tx.merchantEmail.equals(merchant.email)) {
            throw new RpcError(ERROR_UNKNOWN_TRANSACTION, "Unknown transaction.");
        }
        return tx;
    }

    private JSONObject checkout(boolean gateway, Merchant merchant, JSONObject params) throws RpcError, JSONException {
        double amount;
        try {
            amount = Double.parseDouble(params.optString("amount"));
        } catch (NumberFormatException e) {
            throw new RpcError(400, "Invalid amount.");
        }
        if (amount <= 0) {
            throw new RpcError(400, "The amount must be above zero.");
        }
        Transaction tx = new Transaction(nextTransactionId++, merchant.email, params);
        if (gateway && merchant.checkoutPreferenceId == TERMINAL_PREFERENCE) {
            // a terminal payment stays pending until the terminal's outcome comes in
            tx.status = "PENDING";
            tx.finalStatus = "PENDING";
            tx.pendingPolls = 0;
        } else if (gateway || "card".equals(tx.paymentType)) {
            tx.finalStatus = cardFinalStatus;
            tx.pendingPolls = cardPendingPolls;
            tx.status = cardPendingPolls > 0 ? "PENDING" : cardFinalStatus;
        } else {
            tx.finalStatus = "SUCCESSFUL";
            tx.status = "SUCCESSFUL";
        }
        transactions.put(tx.id, tx);
        JSONObject result = status(tx);
        if ("FAILED".equals(tx.status)) {
            result.put("error_message", "The card was declined.");
        }
        return result;
    }

    /**
     * The outcome the terminal reported for a terminal payment: approved is successful, else
     * failed; the cardholder's signature, if sent, is kept with it.
     */
    private JSONObject terminalOutcome(Transaction tx, JSONObject params) throws JSONException {
        synchronized (tx) {
            tx.finalStatus = "APPROVED".equals(params.optString("status")) ? "SUCCESSFUL" : "FAILED";
            tx.status = tx.finalStatus;
            tx.pendingPolls = 0;
            tx.signature = params.optJSONObject("signature");
        }
        return status(tx);
    }

    /**
     * The transaction's state; a pending one moves one poll closer to its final status. A final
     * state comes with the screen that shows it (receipt or failure).
     */
    private JSONObject status(Transaction tx) throws JSONException {
        JSONObject result = plainStatus(tx);
        String status = result.getString("status");
        if ("SUCCESSFUL".equals(status)) {
            result.put("home", "successful_receipt_screen").put("screens", new JSONArray().put(receiptScreen()));
        } else if (!"PENDING".equals(status)) {
            result.put("home", "failed_transaction_screen").put("screens", new JSONArray().put(failedScreen(status)));
        }
        return result;
    }

    private JSONObject plainStatus(Transaction tx) throws JSONException {
        synchronized (tx) {
            if ("PENDING".equals(tx.status)) {
                if (tx.pendingPolls > 0) {
                    tx.pendingPolls--;
                }
                if (tx.pendingPolls == 0) {
                    tx.status = tx.finalStatus;
                }
            }
            return new JSONObject()
                    .put("transaction_id", String.valueOf(tx.id))
                    .put("transaction_code", tx.code)
                    .put("status", tx.status)
                    .put("amount", tx.amount)
                    .put("currency", tx.currency);
        }
    }

    private static JSONObject receiptScreen() throws JSONException {
        JSONObject section = new JSONObject().put("ref", "receipt_input_section").put("title", "Send a receipt")
                .put("fields", new JSONArray()
                        .put(new JSONObject().put("ref", "email").put("placeholder_text", "E-mail address"))
                        .put(new JSONObject().put("ref", "phone").put("placeholder_text", "Mobile number")));
        return new JSONObject().put("ref", "successful_receipt_screen").put("type", "RECEIPT")
                .put("title", "Payment successful")
                .put("sections", new JSONArray().put(section))
                .put("buttons", new JSONArray()
                        .put(new JSONObject().put("ref", "send_success_receipt_button").put("name", "Send receipt")
                                .put("directive", new JSONObject().put("action", "API_CALL").put("api", "TRIANGLE")
                                        .put("method", "REQUEST_RECEIPT")))
                        .put(new JSONObject().put("ref", "skip_receipt_button").put("name", "No receipt")));
    }

    private static JSONObject failedScreen(String status) throws JSONException {
        String reason = "FAILED".equals(status) ? "The card was declined." : "The payment was cancelled.";
        return new JSONObject().put("ref", "failed_transaction_screen").put("type", "TX_FAILED")
                .put("title", "Payment failed")
                .put("supp_info", new JSONObject().put("message_text_1", reason)
                        .put("message_text_2", "The customer has not been charged."))
                .put("buttons", new JSONArray().put(new JSONObject().put("ref", "dismiss_button").put("name", "Done")));
    }

    /** The payment setting without a card reader. */
    private static final int CASH_ONLY_PREFERENCE = 3;
    /** The payment setting that takes cards on a Miura terminal (through Adyen). */
    private static final int TERMINAL_PREFERENCE = 4;
    /** The payment setting that takes cards on a PIN+ GMX on the audio cable. */
    private static final int CABLE_READER_PREFERENCE = 5;

    /**
     * The business address, support phone, single VAT rate of 10 and tip rates of 5 and 10 are the
     * same for every merchant, and a terminal merchant's terminal credentials are built from its
     * merchant code.
     */
    private JSONObject details(Merchant merchant) throws JSONException {
        JSONObject feature = new JSONObject().put("enabled", true).put("change_allowed", true);
        JSONArray preferences = new JSONArray()
                .put(preference(1, "Card reader (cable)", "CHIPSIG"))
                .put(preference(2, "PIN+ card reader (Bluetooth)", "PINPLUS_AIR"))
                .put(preference(CASH_ONLY_PREFERENCE, "Cash only", null));
        JSONObject user = new JSONObject().put("email", merchant.email);
        if (merchant.cableReader) {
            preferences.put(preference(CABLE_READER_PREFERENCE, "PIN+ card reader (cable)", "PINPLUS_GMX"));
        }
        if (merchant.terminal) {
            preferences.put(preference(TERMINAL_PREFERENCE, "Card terminal (Miura)", "MIURA_ADYEN_READER"));
            user.put("adyen_credentials", new JSONObject().put("merchant_code", merchant.merchantCode)
                    .put("user", "ws@" + merchant.merchantCode).put("password", "key-" + merchant.merchantCode));
        }
        return new JSONObject()
                .put("user", user)
                .put("business", new JSONObject()
                        .put("merchant_code", merchant.merchantCode)
                        .put("business_name", merchant.businessName)
                        .put("address_line1", "1 Main Street")
                        .put("address_line2", "")
                        .put("city", "Sydney")
                        .put("post_code", "2000")
                        .put("country", new JSONObject()
                                .put("iso_code", merchant.countryCode)
                                .put("en_name", merchant.countryCode)
                                .put("currency", new JSONObject().put("code", merchant.currency))))
                .put("settings", new JSONObject()
                        .put("printers_unavailable", false)
                        .put("cash_payment", feature)
                        .put("mobile_payment", feature)
                        .put("advanced_mode", feature)
                        .put("reader_payment", feature)
                        .put("barcode_scanner", feature)
                        .put("referral", feature)
                        .put("tipping", feature)
                        .put("employees_enabled", false)
                        .put("checkout_preference_id", merchant.checkoutPreferenceId)
                        .put("include_vat", true)
                        .put("tip_rates", new JSONArray().put(5.0).put(10.0)))
                .put("data", new JSONObject()
                        .put("support_phone", new JSONObject().put("unformatted", "+61200000000").put("formatted", "02 0000 0000"))
                        .put("branding_logos", new JSONArray())
                        .put("merchant_vat_rates", new JSONArray()
                                .put(new JSONObject().put("id", 1).put("rate", 10.0))))
                .put("checkout_preferences", preferences)
                .put("description", new JSONArray());
    }

    private static JSONObject preference(int id, String title, String readerType) throws JSONException {
        JSONObject preference = new JSONObject().put("id", id).put("title", title);
        if (readerType != null) {
            preference.put("reader_type", readerType);
        }
        return preference;
    }

    /** The first screens of a checkout: the ways to pay, and the card reading (or terminal payment) screen. */
    private static JSONObject checkoutScreens(Merchant merchant, JSONObject params) throws JSONException {
        boolean terminal = merchant.checkoutPreferenceId == TERMINAL_PREFERENCE;
        JSONObject payByCard = new JSONObject().put("ref", "card").put("name", "Card")
                .put("directive", new JSONObject().put("action", "OPEN_SCREEN").put("screen_ref", terminal ? "adyen_payment" : "read_card"));
        JSONObject payCash = new JSONObject().put("ref", "cash").put("name", "Cash")
                .put("directive", new JSONObject().put("action", "OPEN_STATIC_SCREEN").put("screen_ref", "terminal"));
        // a card payment only for a merchant with a reader (not on "Cash only")
        JSONArray ways = merchant.checkoutPreferenceId == CASH_ONLY_PREFERENCE ? new JSONArray() : new JSONArray().put(payByCard);
        JSONObject options = new JSONObject().put("ref", "payment_options").put("type", "PAYMENT_OPTIONS")
                .put("title", "Pay " + params.optString("amount") + " " + params.optString("currency"))
                .put("buttons", ways.put(payCash));
        JSONObject readCard = new JSONObject().put("ref", "read_card").put("type", "READ_CARD")
                .put("title", "Card payment").put("message", "Insert, swipe or tap the card")
                .put("buttons", new JSONArray().put(payCash));
        JSONArray screens = new JSONArray().put(options).put(readCard);
        JSONArray readers = new JSONArray();
        if (terminal) {
            screens.put(new JSONObject().put("ref", "adyen_payment").put("type", "ADYEN_PAYMENT")
                    .put("title", "Card payment").put("buttons", new JSONArray()));
            // the terminal's reader and the card schemes it takes (by the card's BIN)
            readers.put(new JSONObject().put("description", "miura_adyen").put("card_schemes", new JSONArray()
                    .put(new JSONObject().put("name", "Visa").put("regex", "4"))
                    .put(new JSONObject().put("name", "Mastercard").put("regex", "5[1-5]"))));
        }
        return new JSONObject().put("home", "payment_options")
                .put("screens", screens)
                .put("readers", readers);
    }

    /**
     * The "forgot password" page (no sign-in): a form for the account's e-mail address; a posted
     * address of a known merchant is kept as a reset request, and every address gets the same answer.
     */
    private void resetPassword(HttpExchange exchange) throws IOException {
        String page = "<form method=\"post\"><input type=\"email\" name=\"email\"><button>Send reset link</button></form>";
        if ("POST".equals(exchange.getRequestMethod())) {
            String email = LocalHttpServer.parseForm(new String(LocalHttpServer.readBody(exchange), StandardCharsets.UTF_8)).get("email");
            synchronized (this) {
                if (merchants.containsKey(email)) {
                    passwordResets.add(email);
                }
            }
            // No reset mail is sent; a known address is only listed for getPasswordResetRequests.
            page = "<p>If an account exists for this address, a reset link is on its way.</p>";
        }
        LocalHttpServer.sendText(exchange, 200, "text/html; charset=utf-8",
                "<html><head><title>Reset password</title></head><body>" + page + "</body></html>");
    }

    /** The e-mail addresses a password reset was asked for on the reset page. */
    public synchronized List<String> getPasswordResetRequests() {
        return new ArrayList<>(passwordResets);
    }

    private class DashboardHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = LocalHttpServer.parseForm(exchange.getRequestURI().getRawQuery());
            String route = exchange.getRequestURI().getPath().substring("/dashboard/".length());
            if ("reset_password".equals(route)) {
                resetPassword(exchange);
                return;
            }
            String email;
            synchronized (PaymentServer.this) {
                email = dashboardTokens.remove(query.get("c"));
            }
            if (email == null) {
                LocalHttpServer.sendText(exchange, 403, "text/html; charset=utf-8",
                        "<html><body><h1>Link expired</h1></body></html>");
                return;
            }
            Merchant merchant = getMerchant(email);
            String token = query.get("c");
            String page = "<html><head><title>" + route + "</title></head><body>"
                    + "<h1>" + merchant.businessName + "</h1>"
                    + "<p id=\"route\">" + route + "</p>"
                    + "<p id=\"merchant\">" + merchant.merchantCode + "</p>"
                    + "<script>if (window.Android) { Android.send(JSON.stringify({token: '" + token
                    + "', directive: {action: 'show_progress', params: {progress: 100}}})); }</script>"
                    + "</body></html>";
            LocalHttpServer.sendText(exchange, 200, "text/html; charset=utf-8", page);
        }
    }
}
