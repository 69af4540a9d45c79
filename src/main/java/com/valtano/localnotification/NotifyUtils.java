/*
 * Packs each notification request into a broadcast Intent whose action is the app's package name
 * followed by NotifyService.RECEIVER_ACTION. An IntentType extra names the operation: set, cancel
 * one, cancel all, save the list or read the list. Set carries every field of a
 * WydNotificationStruct as extras, cancel carries only RequestCode, and read carries the activity
 * class. No call waits for a reply, so each method returns once sendBroadcast is called.
 */
package com.valtano.localnotification;

import android.content.Context;
import android.content.Intent;

public class NotifyUtils
{
	public static void sendNotification(WydNotificationStruct struct)
	{
        Intent intent = new Intent(struct.context.getPackageName() + NotifyService.RECEIVER_ACTION);
        intent.putExtra("IntentType", NotifyService.INTENT_SETALARM);
		intent.putExtra("ActivityClass", struct.cls);
		intent.putExtra("RequestCode", struct.requestCode);
		intent.putExtra("Icon", struct.icon);
		intent.putExtra("ContentTitle", struct.contentTitle);
		intent.putExtra("ContentText", struct.contentText);
		intent.putExtra("NotifyNumber", struct.notifyNumber);
		// Delay and Cycle are in seconds as _createNotification fills them, e.g. Cycle 86400 for a
		// daily alert.
		intent.putExtra("Delay", struct.delay);
		intent.putExtra("Cycle", struct.cycle);
		intent.putExtra("TimeStamp", struct.timeStamp);
		struct.context.sendBroadcast(intent);
	}
	
	public static void cancelNotification(Context context, int requestCode)
	{
		Intent intent = new Intent(context.getPackageName() + NotifyService.RECEIVER_ACTION);
		intent.putExtra("IntentType", NotifyService.INTENT_CANCELALARM);
		// Only the code is sent, so a cancel matches by RequestCode alone; _cancelNotification
		// sends 0 when Code is missing.
		intent.putExtra("RequestCode", requestCode);
		context.sendBroadcast(intent);
	}
	
	public static void cancelAll(Context context)
	{
        Intent intent = new Intent(context.getPackageName() + NotifyService.RECEIVER_ACTION);
        intent.putExtra("IntentType", NotifyService.INTENT_CANCELALL);
        context.sendBroadcast(intent);
	}
	
	public static void saveNotifyList(Context context)
	{
        Intent intent = new Intent(context.getPackageName() + NotifyService.RECEIVER_ACTION);
        intent.putExtra("IntentType", NotifyService.INTENT_SAVEINFO);
        context.sendBroadcast(intent);
	}
	
	public static void readNotifyList(Context context, Class<?> cls)
	{
        Intent intent = new Intent(context.getPackageName() + NotifyService.RECEIVER_ACTION);
        intent.putExtra("IntentType", NotifyService.INTENT_READINFO);
        intent.putExtra("ActivityClass", cls);
        context.sendBroadcast(intent);
	}
	
}
