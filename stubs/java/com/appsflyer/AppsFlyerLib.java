/*
 * Stand-in for the AppsFlyer SDK (an ad and attribution service, not rebuilt): it sends nothing.
 * It logs what it is given and keeps it in public fields where a test can see it; its uid is made
 * once for this install and kept in the app's SharedPreferences.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean tracking;
    public AppsFlyerConversionListener conversionListener;
    /** Each tracked event as {name, values}, oldest first. */
    public final List<Object[]> events = new ArrayList<>();
    public String customerUserId;
    public String[] userEmails;
    public String imeiData;
    public String androidIdData;
    public boolean collectIMEI = true;
    public boolean collectAndroidID = true;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey=" + key);
        devKey = key;
        conversionListener = listener;
    }

    /**
     * Only sets a flag, whereas the real SDK starts reporting sessions to AppsFlyer's servers.
     */
    public void startTracking(Application application) {
        Log.d(TAG, "startTracking devKey=" + devKey);
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map values) {
        Log.d(TAG, "trackEvent " + eventName + " " + values);
        events.add(new Object[]{eventName, values});
    }

    /**
     * Only logs the launch intent's data, whereas the real SDK reports the deep link.
     */
    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity.getIntent().getData());
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.d(TAG, "registerConversionListener " + listener);
        conversionListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
        customerUserId = id;
    }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        Log.d(TAG, "setUserEmails " + cryptType + " " + Arrays.toString(emails));
        userEmails = emails;
    }

    public void setImeiData(String value) {
        Log.d(TAG, "setImeiData " + value);
        imeiData = value;
    }

    public void setAndroidIdData(String value) {
        Log.d(TAG, "setAndroidIdData " + value);
        androidIdData = value;
    }

    public void setCollectIMEI(boolean collect) {
        Log.d(TAG, "setCollectIMEI " + collect);
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        Log.d(TAG, "setCollectAndroidID " + collect);
        collectAndroidID = collect;
    }
}
