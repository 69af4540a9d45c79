/*
 * Passes host activity events to the Dradera SDK. activityOnCreate sets up the platform singleton
 * and sends deep-link data, and onActivityResult relays results to it. The other lifecycle and
 * others callbacks do nothing.
 */
package com.privelix.passport.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dradera.sdk.DraderaPlatform;

/**
 * One instance serves as both the lifecycle delegate and the others delegate; Passport_Dradera
 * registers it for both.
 */
public class Delegate_Dradera implements wyd.adapter.WydDelegateBase
, wyd.adapter.IOthersDelegate
{
	public static String orderNo = "";
	public static final boolean use_profile_svc = false;

	@Override
	public void onCreate() {
	}

	/**
	 * Static, so callers reach it without the registered instance; the string argument is only
	 * logged. init runs on the singleton before deep-link data is sent from the same activity.
	 */
	public static void activityOnCreate(Bundle savedInstanceState,Activity activity, String string) {

		Log.i("WYDDradera", "Delegate_Dradera activityOnCreate "+string);
		DraderaPlatform.getInstance().init(activity,101,"");
		DraderaPlatform.getInstance().sendDeepLinkData(activity);

	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result through unfiltered, including request codes that other
		// components started.
		DraderaPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onOthers(String methodName, Object[] args) {

	}
}
