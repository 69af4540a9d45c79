/*
 * Stand-in for the update SDK (its update service can't be had): there is no newer version to
 * offer here, so every query answers "no update", posted to the calling thread's looper as an
 * SDK that answers asynchronously would.
 */
package com.galtenor.lbsdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class LebianSdk {
    /** Result code: the installed version is the latest. */
    public static final int NO_UPDATE = 0;

    public static void queryUpdate(Context context, final IQueryUpdateCallback callback, String channel) {
        Log.d("LebianSdk", "queryUpdate channel=" + channel);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateResult(NO_UPDATE);
            }
        });
    }
}
