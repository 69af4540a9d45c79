/*
 * Bridges Unity calls to the object-storage wrapper: each public static entry point turns into a
 * command string that callAliYun dispatches to the shared AliyunOss instance. The "init" command
 * installs a callback that wraps every result as JSON with "type" and "params" and sends it to the
 * Unity object UnityPlayerMessgeReceiver, method OSSEventHandle. initSDK must run first so the
 * client and callback exist, and createBucket should run before any file call so a bucket name is
 * set.
 */
package com.privelix.aliyun;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.privelix.aliyun.sdk.AliyunOss;
import com.privelix.aliyun.sdk.IAliyunCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunOssSupport 
{
	private static Activity getMainActivity() 
	{
	    return UnityPlayer.currentActivity; 
	}
    
	/**
	 * A type string matching no branch falls through every test and does nothing.
	 */
	public static void callAliYun(String type, String param)
	{
		if ("init".equals(type)) {
			// The callback is set before init, so a result can always be delivered once the client
			// exists.
			AliyunOss.getInstance().setcallBackObj(new IAliyunCallback() {
				public void callBack(String type, String param) {
					JSONObject dataJson = new JSONObject();
					try {
						dataJson.put("type", type);
						dataJson.put("params", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver", "OSSEventHandle", dataJson.toString());
				}
			});
			AliyunOss.getInstance().init(getMainActivity(), param);
		} else if ("login".equals(type)) {
			AliyunOss.getInstance().login(param);
		} else if ("putFile".equals(type)) {
			AliyunOss.getInstance().putFile(param);
		} else if ("downFile".equals(type)) {
			AliyunOss.getInstance().downFile(param);
		} else if ("deleteDir".equals(type)) {
			AliyunOss.getInstance().deleteDirectory(param);
		}
	}
	
	public static void initSDK(String param) {
		callAliYun("init", param);
	}

	/**
	 * Sends the "login" command, which only stores param as the bucket name used by every later
	 * request.
	 */
	public static void createBucket(String param) {
		callAliYun("login", param);
	}
	
	public static void putFile(String param) {
		callAliYun("putFile", param);
	}
	
	public static void downFile(String param) {
		callAliYun("downFile", param);
	}
	
	public static void deleteDir(String param) {
		callAliYun("deleteDir", param);
	}
}
