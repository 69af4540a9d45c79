package com.privelix.application.delegate;

import android.content.Context;

/**
 * Application delegate listed in assets/lifecycle.properties; AppLifecycleManager calls it when
 * the application is created.
 */
public interface IApplicationDelegate {
    void onCreate(Context context);
}
