/*
 * Gathers device details from the platform's telephony, connectivity, wifi and Build APIs as plain
 * strings, and shows a short toast. Every method that asks a system service catches any exception
 * and answers "" instead, so a refused permission or a missing service never reaches the caller.
 * The model, version and brand come straight from Build and are not caught. Each call queries the
 * platform afresh; nothing is cached between calls.
 */
package dradera.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/**
 * Device details sent with every request. A detail the platform refuses to give is "".
 */
public class DraderaUtil {

	public static String getImei1(Context context) {
		return getImei(context, 0);
	}

	public static String getImei2(Context context) {
		return getImei(context, 1);
	}

	private static String getImei(Context context, int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei;
			// From API 26 getImei takes a slot index. Below it only getDeviceId exists and it
			// serves slot 0 alone, so getImei2 answers "" on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				imei = tm.getImei(slot);
			} else {
				imei = slot == 0 ? tm.getDeviceId() : null;
			}
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMeid(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getMeid exists only from API 26, so earlier versions answer "".
			String meid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getMeid() : null;
			return meid == null ? "" : meid;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * "wifi" or "mobile" for the active network, "" when there is none or it is of another kind.
	 */
	public static String isWifiOrMobile(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null with no connection, which falls through both
			// checks to "".
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "mobile";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A null address is turned into "", like every other failure here.
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * May be called from any thread; the toast is shown on the UI thread.
	 */
	public static void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
