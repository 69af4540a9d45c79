/*
 * Decides, on a set of system broadcasts and on this app's own notification actions, whether
 * NotifyService has to be started again. For the listed actions, awakenService checks both the
 * service and its ":localNotify" process, and only if either is missing does it show a pending
 * notification carried by the broadcast and start the service with the launcher class as the
 * "ActivityClass" extra. The Awaken action, which NotifyService broadcasts from onDestroy, instead
 * restarts the service after a two-second delay. NotifyService also uses getMainActivity to build
 * its own intents.
 */
package com.valtano.localnotification;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {
	static final String TAG = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		awakenService(context, intent);
	}
	
	/**
	 * 唤起推送服务
	 * @param context
	 * @param intent
	 */
	public static void awakenService(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_USER_PRESENT) ||
		action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION) ||
        action.equals(Intent.ACTION_BOOT_COMPLETED) ||
        action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) ||
        action.equals(Intent.ACTION_POWER_CONNECTED) ||
        action.equals(Intent.ACTION_POWER_DISCONNECTED) ||
        action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
        action.equals(Intent.ACTION_MEDIA_REMOVED) ||
        action.equals(Intent.ACTION_MEDIA_CHECKING) ||
        action.equals(Intent.ACTION_MEDIA_EJECT) ||
        action.equals(context.getPackageName() + NotifyService.RECEIVER_ACTION) ||
        action.equals(context.getPackageName() + NotifyService.RECEIVER_TIME_TICK)) {
			// Both checks must pass to skip the restart; the service class running anywhere but in
			// the package-name-plus-":localNotify" process still leads to a start.
			if(isServiceRunning(context, NotifyService.class.getName()) == true 
					&& isProcessesRunning(context, ":localNotify") == true) {
				//服务已经运行了，就不需要再启动了。
				return;
			}
			// While the service is down, its dynamically registered NotificationReceiver does not
			// exist, so a SHOWNOTIFY payload arriving here is shown directly before the service is
			// started.
			if(action.equals(context.getPackageName() + NotifyService.RECEIVER_ACTION)) {
				Bundle bundle = intent.getExtras();
				int iIntentType = bundle.getInt("IntentType", NotifyService.INTENT_NONE);
				if(iIntentType == NotifyService.INTENT_SHOWNOTIFY) {
					NotifyService.showNotify(context, bundle);
				}
			}
	    	// The service needs the launcher class to rebuild notification intents; if none
	    	// resolves, the service is not started at all.
	    	Class<?> mainActivity= getMainActivity(context); // 获取应用主Activity
	    	if(mainActivity != null) {
		    	Intent serviceIntent = new Intent(context, NotifyService.class);
		    	serviceIntent.putExtra("ActivityClass", mainActivity);
		    	context.startService(serviceIntent);
	    	}
		}
		else if(action.equals(context.getPackageName() + NotifyService.RECEIVER_AWAKEN)) {
			// Handler() binds to the looper of the thread running onReceive, which is the main
			// thread, so the restart runs there 2000 ms later; the context travels in msg.obj.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Context context = (Context)msg.obj;
					switch(msg.what) {
					case 1: {
				    	Class<?> mainActivity = getMainActivity(context); // 获取应用主Activity
				    	if(mainActivity != null) {
					    	Intent serviceIntent = new Intent(context, NotifyService.class);
					    	serviceIntent.putExtra("ActivityClass", mainActivity);
					    	context.startService(serviceIntent);
				    	}
						break;
					}
					}
				}
			};
			Message msg = new Message();
			msg.what = 1;
			msg.obj = context;
			handler.sendMessageDelayed(msg, 2000);
		}
	}
	
	/**
	 * Matches by fully qualified class name across at most 500 running services reported by
	 * ActivityManager; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(500);
		if(list.size() <= 0) {
			return false;
		}
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).service.getClassName(). equals(serviceName) == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The name compared is the package name with the suffix appended, so ":localNotify" matches a
	 * process such as "app.pkg:localNotify".
	 */
	public static boolean isProcessesRunning(Context context, String processName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		if(list.size() <= 0) {
			return false;
		}
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).processName.equals(context.getPackageName() + processName) == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves the ACTION_MAIN / CATEGORY_LAUNCHER activity inside this package and loads its
	 * class; returns null if nothing resolves or the class cannot be loaded.
	 */
	public static Class<?> getMainActivity(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getApplicationContext().getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName component = intent.resolveActivity(context.getApplicationContext().getPackageManager());
		
		if(component != null) {
			try {
				return Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
