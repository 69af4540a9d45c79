/*
 * On creation, reads the resource file "SDK.conf" as JSON, walks its SDKConfig array, and for each
 * entry that carries both SDKType and SDKOtherConfig creates the notifications listed under
 * LocalNotificationConfigs. A single WydLocalNotification, made lazily for the first qualifying
 * entry, is shared by all later entries. A JSONException or IllegalArgumentException is printed
 * and stops all remaining entries. onOthers ignores every action.
 */
package com.fendedor.unity.localnotification;

import android.content.Context;
import android.util.Log;

import com.valtano.localnotification.WydLocalNotification;
import com.zenbevio.wydsdk.SdkUtils;
import com.privelix.application.delegate.IActivityDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationActivity implements IActivityDelegate {

	@Override
	public void onCreate(Context context) {
		// The file name is fixed; the overload below reads the file content and then hands the
		// text to the parsing overload.
		createLocalNotifications(context, "SDK.conf");
	}
	
	@Override
	public void onOthers(Context context, String action, Object[] params) {
	}
	
	/**
	 * 创建本地推送通知
	 */
	private void createLocalNotifications(Context act, String fileName) {
		String jsonString = SdkUtils.getResFileContent(fileName, act);
		createLocalNotifications(jsonString);
	}
	
	private void createLocalNotifications(String jsonString){
        Log.d("createLocalNotifications", jsonString);
        try {
            JSONObject jsSdk = new JSONObject(jsonString);
            // A missing SDKConfig key throws JSONException here, which is caught at the end, so
            // nothing is cancelled or created.
            JSONArray jsSdkConfigs = jsSdk.getJSONArray("SDKConfig");
            if (jsSdkConfigs != null && jsSdkConfigs.length() > 0) {
                WydLocalNotification localNotificationTools = null;
                for (int i = 0; i < jsSdkConfigs.length(); i++) {
                    JSONObject jsSdkConfig = jsSdkConfigs.getJSONObject(i);
                    Log.e("jsSdkConfig", jsSdkConfig.toString());
                    // Skipped entries never create the tool, so if no entry qualifies, cancelAll
                    // is never called and existing notifications stay.
                    if (!jsSdkConfig.has("SDKType") || !jsSdkConfig.has("SDKOtherConfig")) {
                        continue;
                    }
                    JSONObject jsSdkOtherConfig = jsSdkConfig.getJSONObject("SDKOtherConfig");
                    // The first qualifying entry builds the tool and cancels the old notifications;
                    // every entry's notifications are then created with it.
                    if (localNotificationTools == null) {
                        localNotificationTools = new WydLocalNotification(0L);
                        localNotificationTools.cancelAll("");
                    }
                    // An entry without LocalNotificationConfigs still creates the tool and clears
                    // old notifications if it is the first qualifying entry, but it adds nothing.
                    if (jsSdkOtherConfig.has("LocalNotificationConfigs")) {
                        JSONArray jsLocalNotificationConfigArray = jsSdkOtherConfig.getJSONArray("LocalNotificationConfigs");
                        for (int j = 0; j < jsLocalNotificationConfigArray.length(); j++) {
                            // j restarts at 0 for each entry and is used only in the log tag, so
                            // tags can repeat across entries.
                            createLocalNotification(localNotificationTools, jsLocalNotificationConfigArray.getJSONObject(j), j);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
	}
	
	/**
	 * 创建本地推送
     */
	private void createLocalNotification(WydLocalNotification localNotificationTools, JSONObject config, int index){
        // Only these eight keys are copied, each read with getString, so non-string values are
        // coerced to text, absent keys are omitted and any other keys are dropped.
        JSONObject json = new JSONObject();
        try {
            if(config.has("Title")){
                json.put("Title",config.getString("Title"));
            }
            if(config.has("Text")){
                json.put("Text",config.getString("Text"));
            }
            if(config.has("Code")){
                json.put("Code",config.getString("Code"));
            }
            if(config.has("Number")){
                json.put("Number",config.getString("Number"));
            }
            if(config.has("Time")){
                json.put("Time",config.getString("Time"));
            }
            if(config.has("CycleContent")){
                json.put("CycleContent",config.getString("CycleContent"));
            }
            if(config.has("PushType")){
                json.put("PushType",config.getString("PushType"));
            }
            if(config.has("Weekday")) {
                json.put("Weekday", config.getString("Weekday"));
            }
            Log.e("WydLocalNotification"+index, json.toString());
            // A JSONException raised before this call skips only this one notification; the
            // caller's loop goes on with the next one.
            localNotificationTools.createNotification(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
}
