/*
 * Reports the active network type and the Wi-Fi MAC string to a Unity host, using system services
 * from UnityPlayer.currentActivity and logging each result.
 */
package com.privelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkUtil
{
	static final String TAG = "NetworkUtil";

	public static int getNetworkState()
	{
		Log.d(TAG, "getNetworkState");

		int nRet;
		NetworkInfo mNetworkInfo = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when there is no active network, and then the result below is 0.
		mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// 0: not connected, 1: mobile, 2: wifi or other, -1: unknown
		nRet = (mNetworkInfo != null && mNetworkInfo.isConnected()) ? ((mNetworkInfo
				.getType() == ConnectivityManager.TYPE_MOBILE) ? 1
				: ((mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || mNetworkInfo
						.getType() > ConnectivityManager.TYPE_WIFI) ? 2 : -1)) : 0;
		// Type values above TYPE_WIFI, such as ethernet, also count as 2. -1 is left only for type
		// values below TYPE_WIFI other than TYPE_MOBILE.
		Log.d(TAG, "getNetworkState nRet == " + nRet);
		return nRet;
	}

	public static String getMacAddress()

	{
		final WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		Log.d("Network util", "MacAddress" + mac);
		// A null MAC is returned as "", so callers never get null.
		return (mac == null) ? "" : mac;
	}
}
