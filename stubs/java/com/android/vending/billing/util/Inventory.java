/*
 * Stand-in for the in-app billing helper's inventory (Google Play billing can't be had): the
 * purchases owned and not yet consumed, by product id.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
