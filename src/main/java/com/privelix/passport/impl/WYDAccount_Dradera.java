/*
 * Handles accounts for Dradera. initSDK reads a prefix from the config, and login runs Facebook
 * login on the UI thread and reports the outcome to the current passport's delegate as JSON.
 * logout reports success at once, and others forwards analytics events to the SDK. The prefix and
 * the user id from login go back in the success JSON.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDAccount;

import dradera.sdk.DraderaPlatform;
import dradera.sdk.callback.DraderaResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token and userId are static and shared with WYDPurchase_Dradera. They change only on a successful
 * login, so until then they stay empty and 0.
 */
public class WYDAccount_Dradera extends IWYDAccount{


	public static String token = "";
	public static int userId;
	/**
	 * Set by initSDK and returned as "prefix" in the login success JSON; it stays empty until
	 * initSDK finds it in the config.
	 */
	public static String Prefix = "";

	public WYDAccount_Dradera(Context ctx) {
		super(ctx);
	}

	@Override
	public void initSDK(String json) {

		try {
			JSONObject json_arg = new JSONObject(json);
			// getJSONObject throws when SDKOtherConfig is missing, so Prefix is then left as it
			// was; optString falls back to "" only when the Prefix key is absent.
			JSONObject other = json_arg.getJSONObject("SDKOtherConfig");

			Prefix = other.optString("Prefix","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean login(String params) {
		Log.d("WYDDradera", "login ="+params);
		// login returns true at once and the result comes later through the callback. A result
		// string other than the two matched ones is ignored, and then no delegate call follows.
		ASynPassport.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DraderaPlatform.getInstance().doFBLogin(ASynPassport.getMainActivity(), new DraderaResultCallback() {
					@Override
					public void onCallBack(String result, Bundle bundle) {
						// A failed or cancelled login goes to the delegate as a login failure.
						if(result.equals("LOGIN_FAILED")) {
							Log.d("WYDDradera", "code ="+bundle.getInt("code"));
							Log.d("WYDDradera", "msg ="+bundle.getString("msg"));
							JSONObject j = new JSONObject();
							try {
								j.put("code",bundle.getInt("code"));
								j.put("msg",bundle.getString("msg"));
								j.put("return",LOGIN_FAILD);
							} catch (JSONException e) {
								Log.e("WYDDradera", j.toString());
							}
							ASynPassport.getCurrentPasspor().getDelegate().onLoginFail(j.toString());
						}else if(result.equals("LOGIN_SUCCESS")) {
							Log.d("WYDDradera", "code ="+bundle.getInt("code"));
							token = bundle.getString("token");
							Log.d("WYDDradera", "token ="+token);
							Log.d("WYDDradera", "sign ="+bundle.getString("sign"));
							userId = bundle.getInt("user_id");
							Log.d("WYDDradera", "user_id ="+userId);
							Log.d("WYDDradera", "time ="+bundle.getInt("time"));
							JSONObject j = new JSONObject();
								try {
									j.put("uid",userId+"");
									j.put("prefix",Prefix);
									j.put("return",LOGIN_SUCCESS);
								} catch (JSONException e) {
									Log.e("WydAccount_LeTv", j.toString());
								}

							// The id becomes a decimal string both for setLoginUin and for "uid".
							// For example, user_id 4321 gives uin "4321" and
							// {"uid":"4321","prefix":...,"return":...}.
							ASynPassport.getCurrentPasspor().setLoginUin(""+userId);
							ASynPassport.getCurrentPasspor().getDelegate().onLoginSuccess(j.toString());
						}
					}
				});
			}
		});
		return true;
	}

	@Override
	public boolean logout(String params) {
		Log.i("WYDDradera","logout");
		try{
			String result = "account logout";
			// Logout makes no SDK call. It only tells the delegate, with result "account logout"
			// and return "success".
			logoutSuccessCallBack(result);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	protected void logoutSuccessCallBack(String result) {
		JSONObject j = new JSONObject();
		try {

			j.put("result", result);
			j.put("return","success");
			ASynPassport.getCurrentPasspor().getDelegate().onLogoutSuccess(j.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void appUpdate(String params) {

	}

	@Override
	public void enterPlatform(String params) {

	}
	@Override
	public void others(String params) {
		Log.i("WYDDradera",params);
		try {
			JSONObject args =new JSONObject(params);
			String EventType = args.optString("EventType","");
			// An empty or absent EventType makes the whole call do nothing.
			if(!EventType.isEmpty()) {
				if("Track Revenue".equals(EventType)){
					// amounts is read as a string and parsed, so "4.99" becomes 4.99f. It is sent
					// as af_revenue under event af_purchase, with the currency always USD.
					float amount = Float.valueOf(args.optString("amounts",""));
					Map<String, Object> revenueInfo = new HashMap<>();
					revenueInfo.put("af_revenue", amount);
					revenueInfo.put("af_currency","USD");
					DraderaPlatform.getInstance().afRevenue(ASynPassport.getMainActivity(), "af_purchase",
							revenueInfo);
				}else{
					// Any other event goes out under the fixed name "test", with only EventType in
					// its payload; all other fields in params are dropped.
					Map<String, Object> map = new HashMap<>();
					map.put("EventType",EventType);
					DraderaPlatform.getInstance().trackEvent(ASynPassport.getMainActivity(), "test", map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ValidationResultCallback(String params) {

	}
}
