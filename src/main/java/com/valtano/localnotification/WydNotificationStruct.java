package com.valtano.localnotification;

import android.content.Context;

/**
 * One local notification as WydLocalNotification reads it from JSON and NotifyUtils broadcasts it.
 * delay and cycle are in seconds; timeStamp is the moment it was made, from which NotifyService
 * restores the alarm.
 */
public class WydNotificationStruct
{
	public Context	context			= null;
	public Class<?>	cls				= null;
	public int		icon			= 0;
	public int		requestCode		= 0;
	public String	contentTitle	= "";
	public String	contentText		= "";
	public int		notifyNumber	= 1;
	public long		delay			= 0;
	public long		cycle			= 0;
	public long		timeStamp		= System.currentTimeMillis();
}
