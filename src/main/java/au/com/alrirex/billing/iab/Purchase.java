/*
 * Parses one purchase's JSON into fields that are read once at construction, and keeps the raw
 * JSON and its signature as given. Absent keys read as empty strings or 0 rather than failing;
 * only text that is not a JSON object throws JSONException.
 */
package au.com.alrirex.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the in-app billing (v3) service reported, read from its JSON.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        // The token comes from "token" when present, else from "purchaseToken", else it is empty;
        // JSON that has only purchaseToken yields that value.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
