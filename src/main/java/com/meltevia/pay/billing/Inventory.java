/*
 * Keeps owned purchases in a map keyed by productId; only billing-package code can add entries
 * through addPurchase, while any caller can look them up.
 */
package com.meltevia.pay.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases Google Play reports as owned, by product id.
 */
public final class Inventory {
    private final Map<String, PurchaseInfo> purchases = new HashMap<String, PurchaseInfo>();

    /**
     * The owned purchase of sku, or null when it is not owned.
     */
    public final PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }

    final void addPurchase(PurchaseInfo purchase) {
        // A second purchase with the same productId replaces the first, because HashMap.put
        // overwrites an existing key.
        purchases.put(purchase.productId, purchase);
    }
}
