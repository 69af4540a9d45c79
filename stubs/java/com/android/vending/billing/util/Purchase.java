/*
 * Stand-in for the in-app billing helper's purchase (Google Play billing can't be had): the
 * purchase's JSON as the store keeps it, with its product id and state (0 = purchased). This
 * store signs nothing, so the signature is empty.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String sku;
    private final int purchaseState;
    private final String originalJson;

    Purchase(String originalJson) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.sku = o.getString("productId");
        this.purchaseState = o.getInt("purchaseState");
        this.originalJson = originalJson;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
