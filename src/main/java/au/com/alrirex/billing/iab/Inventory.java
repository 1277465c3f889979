package au.com.alrirex.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by SKU, as the in-app billing (v3) service listed them.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** The purchase of the SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
