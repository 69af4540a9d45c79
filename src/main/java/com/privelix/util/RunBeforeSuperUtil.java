package com.privelix.util;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import wyd.adapter.WydExtenderBase;

/**
 * Tells the game activity whether the delegates of a lifecycle method run before super (true) or
 * after it (false), as assets/runBeforeSuper.properties says. A method not listed runs after super.
 */
public class RunBeforeSuperUtil {

    private static final String tag = "RunBeforeSuperUtil";
    private static Properties properties;

    public static boolean getIsMethodRunBeforeSuper(String methodName) {
        if (properties == null) {
            // Read once, through the game activity that WydExtenderBase keeps.
            Activity activity = WydExtenderBase.getActivity();
            if (activity == null) {
                return false;
            }
            Properties loaded = new Properties();
            try {
                InputStream inputStream = activity.getAssets().open("runBeforeSuper.properties");
                loaded.load(inputStream);
                inputStream.close();
            } catch (IOException e) {
                Log.e(tag, "unable read runBeforeSuper.properties");
            }
            properties = loaded;
        }
        return Boolean.parseBoolean(properties.getProperty(methodName));
    }
}
