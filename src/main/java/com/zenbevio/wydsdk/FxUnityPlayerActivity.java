/*
 * Activity that, on creation, goes full screen, builds a device identifier and notifies
 * AppLifecycleManager, and that forwards permission and activity results to it as named events.
 * The identifier joins IMEI, IMSI and the Wi-Fi MAC with hyphens into the static udid, which
 * getUdid returns. Any part may be empty, so the value can be as short as "--". setUdid runs
 * inside onCreate on the UI thread and, while Wi-Fi is off, switches it on and may block for up to
 * 10 seconds.
 */
package com.zenbevio.wydsdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.privelix.application.delegate.AppLifecycleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FxUnityPlayerActivity extends GameActivity	
{
	final String tag = "FxUnityPlayerActivity";
	/**
	 * 设备UDID
	 */
	private static String udid = "";
	
	public static String getUdid() {
		return udid;
	}

	@TargetApi(9)
	void setUdid() {
		try {
			Log.d(tag, "setUdid");
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String imsi = tm.getSubscriberId();
			String mac = "";

			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			// Retries getSystemService up to six times while it returns null; if every try fails,
			// getWifiState throws and the catch below leaves udid unchanged.
			int i =0;
			for( ; i<6 ; ++i)
			{
				if( wm == null)
				{
					wm = (WifiManager) getSystemService(WIFI_SERVICE);
				}
				else
				{
					break;
				}
			}
			int state = wm.getWifiState();
			// While Wi-Fi is off or turning off, it is switched back on. The loop waits up to 10 s,
			// in 1 s steps, for it to leave ENABLING before the MAC is read.
			if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
				wm.setWifiEnabled(true);
				i = 0;
				for( ; i<10 ; ++i)
				{
					if( wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING )
					{
						try
						{
							Thread.sleep(1*1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						break;
					}
				}
			}
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			i=0;
			// Up to six more tries for the connection info, with no pause between them.
			for( ; i<6 ; ++i)
			{
				if( info == null)
				{
					info = wm == null ? null : wm.getConnectionInfo();
				}
				else
				{
					break;
				}
			}
			if( info != null)
			{
				mac = info.getMacAddress();
			}
			
			// state was read before Wi-Fi was switched on, so Wi-Fi is turned back off only when
			// it was off or turning off at the start.
			if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
				wm.setWifiEnabled(false);
			}
			StringBuilder sb = new StringBuilder();
			// The hyphens are added even when a part is empty, e.g. IMEI and MAC without IMSI give
			// "imei--mac".
			if (!TextUtils.isEmpty(imei))
				sb.append(imei);
			sb.append('-');
			if (!TextUtils.isEmpty(imsi))
				sb.append(imsi);
			sb.append('-');
			if (!TextUtils.isEmpty(mac))
				sb.append(mac);
			udid = sb.toString();
			Log.e(tag, "udid = " + udid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendMessageInitsdk(JSONObject jsonObject)throws JSONException{
		
	}
	
	private void sendMessageStartGame(JSONObject jsonObject)throws JSONException{
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		// The full-screen flag is set before super.onCreate, so it is in place before the
		// superclass sets up the window.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState); 
		Log.d(tag, "onCreate");
		// setUdid finishes before AppLifecycleManager is told of the create, so udid is already
		// set then unless setUdid failed.
		setUdid();
		AppLifecycleManager.Instance().onActivityCreate();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One call per permission, as requestCode, permission, grantResult.
		for (int i = 0; i < permissions.length; i++) {
			AppLifecycleManager.Instance().onOthers("onRequestPermissionsResult", new Object[]{requestCode, permissions[i], grantResults[i]});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only after super has handled the result; the Intent is passed on as received.
		AppLifecycleManager.Instance().onOthers("onActivityResult", new Object[]{requestCode, resultCode, data});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
