package com.privelix.application.delegate;

import android.content.Context;

/**
 * Activity delegate listed in assets/lifecycle.properties; AppLifecycleManager calls it when the
 * game activity is created and hands it the activity's other events.
 */
public interface IActivityDelegate {
    void onCreate(Context context);

    void onOthers(Context context, String methodName, Object[] arg);
}
