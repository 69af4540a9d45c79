/*
 * Stand-in for the in-app billing helper over Google Play billing (the store can't be had). Setup
 * succeeds; what was bought and not consumed is kept in the app's SharedPreferences ("iab_store").
 * A purchase starts the store's activity (action ACTION_PURCHASE) for a result, as on a device;
 * handleActivityResult answers it. Nothing is paid here: the answer is the failure "unpaid" unless
 * a test itself has set payForTests, and then RESULT_OK buys the product. Answers are posted to
 * the main thread; one operation runs at a time (starting another throws
 * IabAsyncInProgressException until it ends or flagEndAsync is called).
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class IabHelper {
    /** Only a test sets this, for its own run; no main code or start does. */
    public static boolean payForTests = false;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String TAG = "IabHelper";
    private static final int RESPONSE_ERROR = 6;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private String asyncOperation;
    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * base64PublicKey is ignored here, whereas Google's IabHelper keeps it to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("startSetup");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "setup ok"));
            }
        });
    }

    /**
     * This method, like consumeAsync and launchPurchaseFlow here, has no check that setup
     * finished, unlike Google's IabHelper, which throws IllegalStateException when called before
     * setup.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "inventory ok");
                try {
                    for (Map.Entry<String, ?> e : store().getAll().entrySet()) {
                        inventory.purchases.put(e.getKey(), new Purchase((String) e.getValue()));
                    }
                } catch (JSONException e) {
                    result = new IabResult(RESPONSE_ERROR, "bad purchase data: " + e.getMessage());
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean owned = store().contains(purchase.sku);
                store().edit().remove(purchase.sku).commit();
                flagEndAsync();
                log("consumed " + purchase.sku + " owned=" + owned);
                listener.onConsumeFinished(purchase, owned ? new IabResult(0, "consumed")
                        : new IabResult(RESPONSE_ERROR, "not owned: " + purchase.sku));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchasePayload = extraData;
        purchaseListener = listener;
        // Starts a plain activity with the sku in its extras, whereas Google's IabHelper gets a
        // buy intent from Play and starts it with startIntentSenderForResult.
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku)
                .putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        // data is never read here, whereas Google's IabHelper reads the response code, purchase
        // data and signature from it and verifies the signature.
        if (resultCode != Activity.RESULT_OK || !payForTests) {
            log("purchase of " + purchaseSku + " unpaid, result " + resultCode);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "unpaid"), null);
            return true;
        }
        try {
            long now = System.currentTimeMillis();
            String json = new JSONObject().put("orderId", "order." + now).put("packageName", context.getPackageName())
                    .put("productId", purchaseSku).put("purchaseTime", now).put("purchaseState", 0)
                    .put("developerPayload", purchasePayload).toString();
            Purchase purchase = new Purchase(json);
            store().edit().putString(purchaseSku, json).commit();
            log("bought " + purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "paid"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, e.getMessage()), null);
        }
        return true;
    }

    public void flagEndAsync() {
        asyncOperation = null;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("can't start " + operation + ": " + asyncOperation + " in progress");
        }
        asyncOperation = operation;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("iab_store", Context.MODE_PRIVATE);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
