/*
 * Stand-in for the Bloc SDK's WeChat entry handler (the SDK can't be had): it logs each step
 * handed to it and keeps the entry activity while it lives and the last intent it was given.
 */
package org.jar.bloc.third.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class BlocWXEntryActivity {
    private static final String TAG = "BlocWXEntryActivity";
    public static Activity activity;
    public static Intent intent;

    public static void onCreate(Activity act) {
        Log.d(TAG, "onCreate " + act);
        activity = act;
        intent = act.getIntent();
    }

    public static void onNewIntent(Activity act, Intent newIntent) {
        Log.d(TAG, "onNewIntent " + newIntent);
        intent = newIntent;
    }

    public static void onDestroy(Activity act) {
        Log.d(TAG, "onDestroy " + act);
        if (activity == act) {
            activity = null;
        }
    }
}
