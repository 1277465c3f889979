// Replacement for the app maker's licence server (android/subscription_check.php, not here): it
// always refuses, answering that no subscription is held, so the app's checks stay in force.
package net.tapnail.host.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.tapnail.host.LocalHttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LicenceServer implements HttpHandler {

    /** The code the app reads as "no subscription". */
    public static final String CODE_NOT_SUBSCRIBED = "4";

    private final List<Map<String, String>> checks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The queries of every check asked so far. */
    public List<Map<String, String>> getChecks() {
        return new ArrayList<>(checks);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        checks.add(LocalHttpServer.parseForm(exchange.getRequestURI().getRawQuery()));
        LocalHttpServer.readBody(exchange);
        LocalHttpServer.sendText(exchange, 200, "text/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + CODE_NOT_SUBSCRIBED + "</code>"
                        + "<renewing>0</renewing><current_time>" + System.currentTimeMillis() / 1000 + "</current_time></result>");
    }
}
