/*
 * At process start, reads DEBUG and AF_DEV_KEY from the manifest meta-data, stores DEBUG in
 * DraderaBean.IS_DEBUG, starts AppsFlyer with the key and an empty conversion listener, then hands
 * off to AppLifecycleManager.
 */
package dradera.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.privelix.application.delegate.AppLifecycleManager;

import dradera.sdk.bean.DraderaBean;

import java.util.Map;

public class DraderaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // All four callbacks are empty, so conversion and attribution results are ignored here;
        // DraderaPlatform can register another listener later.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        ApplicationInfo appInfo = null;
        try {

            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // String.valueOf turns a missing key into the text "null" rather than a null reference.
        DraderaBean.IS_DEBUG = String.valueOf(appInfo.metaData.get("DEBUG"));
        String devKey = String.valueOf(appInfo.metaData.get("AF_DEV_KEY"));

        AppsFlyerLib.getInstance().init(devKey, conversionListener, getApplicationContext());
        // Tracking starts only after init has received the dev key and listener.
        AppsFlyerLib.getInstance().startTracking(this);

        // Registers the delegates listed in assets/lifecycle.properties and runs the application ones.
        try {
            AppLifecycleManager.Instance().initDelegateConfigs(this);
            AppLifecycleManager.Instance().onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
