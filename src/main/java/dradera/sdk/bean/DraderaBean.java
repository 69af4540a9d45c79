/*
 * Process-wide static values for device, app and session; DraderaHttpParams reads them each time
 * it builds a request, so they must be filled first.
 */
package dradera.sdk.bean;

public class DraderaBean {
	

    public static String sdkVersion = "1.0.0";
    public static String deviceType = "android ";
    public static String deviceOs;
    public static String deviceSystem;
    public static String language;
    public static String deviceFactory;
    public static String netWork;
    public static String appVersion;
    public static String IS_DEBUG;
    public static String imei;
    public static String mac;
    public static String appKey = "YOUR_APP_KEY";

    public static String sign;
    public static int time;
    public static int gameID;
    
    
	

}
