/*
 * Stand-in for AppsFlyer's attribution listener (the ad service can't be had): what the app
 * implements to hear install and app-open attribution.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> data);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String errorMessage);
}
