/*
 * Lazily created singleton that fronts Google Pay, Facebook login and AppsFlyer. init sets up the
 * pay and login helpers and fills the static DraderaBean fields with language, game id, device and
 * network data. onActivityResult sends activity results back to the helper that started them, and
 * the remaining methods pass straight through to AppsFlyerLib.
 */
package dradera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import dradera.sdk.FBLogin.DraderaFBLogin;
import dradera.sdk.bean.DraderaBean;
import dradera.sdk.callback.DraderaResultCallback;
import dradera.sdk.conf.DraderaPayInfo;
import dradera.sdk.googlePay.DraderaGooglePay;
import dradera.sdk.util.DraderaUtil;

import java.util.Locale;
import java.util.Map;

public class DraderaPlatform {
    private static DraderaPlatform sInstance;

    /**
     * Created on the first call and reused after that.
     */
    public static DraderaPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new DraderaPlatform();
        }
        return sInstance;
    }

    public void init(Activity activity, int gameID, String appVersion) {
        DraderaGooglePay.getInstance().init(activity);
        DraderaFBLogin.getInstance().init(activity);

        Locale locale;
        // From API 24 (N), the first entry of the user's LocaleList is used; older releases use
        // the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Example: Traditional Chinese in Taiwan gives "zh-TW" and language "zh-ft"; "zh-CN" gives
        // "zh-cn"; any other pair, such as "zh-SG" or a locale with an empty country ("zh-"),
        // falls to "en".
        String country = locale.getLanguage() + "-" + locale.getCountry();
        if (country.equals("zh-TW") || country.equals("zh-HK")) {
            DraderaBean.language = "zh-ft";
        } else if (country.equals("zh-CN")) {
            DraderaBean.language = "zh-cn";
        } else {
            DraderaBean.language = "en";
        }
        DraderaBean.gameID = gameID;
        DraderaBean.deviceType = "android ";
        // Fallback chain: first slot, then second slot, then MEID. Each source is tried only when
        // the previous result is null or empty, so the field can still end up null or empty.
        DraderaBean.imei = DraderaUtil.getImei1(activity);
        if (DraderaBean.imei == null || DraderaBean.imei.isEmpty()) {
            DraderaBean.imei = DraderaUtil.getImei2(activity);
        }
        if (DraderaBean.imei == null || DraderaBean.imei.isEmpty()) {
            DraderaBean.imei = DraderaUtil.getMeid(activity);
        }
        DraderaBean.deviceOs = DraderaUtil.getSystemModel();
        DraderaBean.deviceSystem = DraderaUtil.getSystemVersion();
        DraderaBean.deviceFactory = DraderaUtil.getDeviceBrand();
        DraderaBean.netWork = DraderaUtil.isWifiOrMobile(activity);
        DraderaBean.mac = DraderaUtil.getLocalMacAddress(activity);
        DraderaBean.appVersion = appVersion;
    }

    public void doFBLogin(Activity activity, DraderaResultCallback callback) {
        DraderaFBLogin.getInstance().faceBookLogin(activity, callback);
    }

    public void doGooglePay(DraderaPayInfo payinfo, DraderaResultCallback callBack) {
        DraderaGooglePay.getInstance().doGooglePay(payinfo, callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("XCC", "requestCode =" + requestCode);
        Log.d("XCC", "resultCode =" + resultCode);

        // Only Google Pay's request code goes to Google Pay. Every other result, including
        // unrelated ones, is passed to Facebook login.
        if (requestCode == DraderaGooglePay.RC_REQUEST) {
            DraderaGooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            DraderaFBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void trackEvent(Context context, String eventName, Map values) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }

    public void sendDeepLinkData(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * Makes the same AppsFlyer call as trackEvent; only the event name and keys the caller passes,
     * such as af_purchase and af_revenue, mark it as revenue.
     */
    public void afRevenue(Context context, String eventName, Map values) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }

    /**
     * Registers a listener at runtime, separately from the one given to init in
     * DraderaApplication.
     */
    public void AppsFlyerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
        AppsFlyerLib.getInstance().registerConversionListener(context, conversionListener);
    }

    public String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void setCustomerUserId(String playerId) {
        AppsFlyerLib.getInstance().setCustomerUserId(playerId);
    }

    public void setEmails(AppsFlyerProperties.EmailsCryptType emailsCryptType, String... strings) {
        AppsFlyerLib.getInstance().setUserEmails(emailsCryptType, strings);
    }

    public void setImei(String value) {
        AppsFlyerLib.getInstance().setImeiData(value);
    }

    public void setAndroidIdData(String value) {
        AppsFlyerLib.getInstance().setAndroidIdData(value);
    }

    /**
     * Turns off AppsFlyer's own IMEI and Android ID collection in one call.
     */
    public void stopCollect() {
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
    }

}
