/*
 * Builds and caches a device id of the form "imei-imsi-mac", and exposes the package name, version
 * name, device name and IMEI to a Unity host. getUdid calls setUdid only while the cached value is
 * empty. setUdid reads the IMEI and IMSI and the Wi-Fi MAC. If Wi-Fi is off or switching off,
 * setUdid turns it on to read the MAC and then switches it back off. Any part that cannot be read
 * leaves an empty segment between the dashes.
 */
package com.privelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UdidUtil
{
	private static String udid = "";
	private static String deviceUniqueIdentifier;
	public static String getUdid()
	{
		// setUdid always produces at least "--", so after the first call it never runs again.
		if (TextUtils.isEmpty(udid))
			setUdid();
		return udid;
	}
	public static String getBundleID()
	{
		return UnityPlayer.currentActivity.getPackageName();
	}
	public static String getVersionName()
	{
		Activity act = UnityPlayer.currentActivity;
		String unknown = "";
		try
		{
			PackageManager pm = act.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Stays "" if the package lookup fails.
		return unknown;
	}
	public static String getDeviceName()
	{
		String name = Build.DEVICE;
		if (TextUtils.isEmpty(name))
			return "";
		else
			return name;
	}
	public static String getIMEI()
	{
		String imei;
		try
		{
			TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a SecurityException when phone permission is missing, gives
			// "" instead.
			imei = tm.getDeviceId();
		} catch (Exception ex)
		{
			imei = "";
		}
		return imei;
	}
	private static String getMac()
	{
		return "";
	}
	
	private static void setUdid()
	{
		Activity act = UnityPlayer.currentActivity;
		// get imei
		TelephonyManager tm = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = getIMEI();
		// get imsi
		String imsi;
		try
		{
			imsi = tm.getSubscriberId();
		} catch (SecurityException ex)
		{
			imsi = "";
		}
		// get mac address
		String mac = "";
		WifiManager wifiManager = (WifiManager)act.getSystemService(Context.WIFI_SERVICE);
		// Retries getSystemService up to 6 more times while it returns null.
		for (int i = 0; i < 6; ++i)
		{
			if (wifiManager != null)
				break;
			else
			{
				wifiManager = (WifiManager)act.getSystemService(Context.WIFI_SERVICE);
			}
		}
		int wifiState = wifiManager.getWifiState();
		// Acts when Wi-Fi is off or being switched off. It is turned on and polled once a second
		// for up to ten seconds while still enabling. The block after the MAC read disables it
		// again.
		if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING)
		{
			wifiManager.setWifiEnabled(true);
			for (int i = 0; i < 10 && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING; ++i)
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		WifiInfo wifiInfo = null;
		if (wifiManager != null)
			wifiInfo = wifiManager.getConnectionInfo();
		// Retries getConnectionInfo up to 6 times while it returns null.
		for (int i = 0; i < 6; ++i)
		{
			if (wifiInfo != null)
				break;
			else
			{
				if (wifiManager == null)
					wifiInfo = null;
				else
				{
					wifiInfo = wifiManager.getConnectionInfo();
				}
			}
		}
		if (wifiInfo != null)
		{
			mac = wifiInfo.getMacAddress();
		}
		// Compares against the state saved before Wi-Fi was enabled, so Wi-Fi is switched off
		// again only if it was off at the start.
		if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING)
		{
			wifiManager.setWifiEnabled(false);
		}
		
		// concatenation string
		StringBuilder sb = new StringBuilder();

		if (!TextUtils.isEmpty(imei))
		{
			sb.append(imei);
		}
		// Dashes are always written, so the segment positions stay fixed. An IMEI of "123", no
		// IMSI and MAC "aa:bb" give "123--aa:bb".
		sb.append('-');
		if (!TextUtils.isEmpty(imsi))
		{
			sb.append(imsi);
		}
		sb.append('-');
		if (!TextUtils.isEmpty(mac))
		{
			sb.append(mac);
		}
		udid = sb.toString();
		Log.e("udid", udid);
	}
	public static String getDeviceUniqueIdentifier() {
		return deviceUniqueIdentifier;
	}
}
