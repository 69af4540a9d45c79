/*
 * Turns JSON request strings into notification broadcasts sent through NotifyUtils. The
 * constructor must run first: it stores the current activity in a static field, starts
 * NotifyService with that activity's class, and builds a main-looper Handler. Each public entry
 * point logs the message and posts a WydMainThreadRunnable, so parsing and the NotifyUtils call
 * happen on the main thread. The static entry points build their own Handler from the stored
 * activity, so they also depend on the constructor having run.
 */
package com.valtano.localnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WydLocalNotification
{

	private static final String		TAG						= "WydLocalNotification";

	private static final String		PT_Dayly				= "day";
	private static final String		PT_Weekly				= "week";
	private static final String		PT_Delay				= "delay";

	private static Activity			m_activity				= null;

	private static final String		CYCLE_MINUTE			= "everyMinute";
	private static final String		CYCLE_HOUR				= "everyHour";
	private static final String		CYCLE_ERA				= "everyEra";
	private static final String		CYCLE_DAY				= "everyDay";
	private static final String		CYCLE_WEEK				= "everyWeek";
	private static final String		CYCLE_MONTH				= "everyMonth";
	private static final String		CYCLE_YEAR				= "everyYear";

	public WydLocalNotification(long timeoutSeconds)
	{
		// m_activity is static, so the most recently constructed instance sets it for every static
		// method; addNotification and removeNotification throw NullPointerException if no instance
		// was ever made.
		m_activity = UnityPlayer.currentActivity;
		// 返回主线程的传送器
		handlerMainThread = new Handler(m_activity.getMainLooper())
		{
		};
		// 启动服务
		Intent intent = new Intent(m_activity, NotifyService.class);
		// A Class is Serializable, so it travels as a Serializable extra.
		intent.putExtra("ActivityClass", m_activity.getClass());
		m_activity.startService(intent);
		// 获取icon
		appIcon = m_activity.getApplicationInfo().icon;
	}

	// 本地推送读取当前版本
	public String getVersion()
	{
		return "1.1.0";
	}

	// 创建新的本地推送
	public void createNotification(String msg)
	{
		Log.i(TAG, "createNotification");
		Log.i(TAG, msg);
		runOnMainThread(new WydMainThreadRunnable(msg)
		{
			@Override
			public void run()
			{
				_createNotification(m_arg);
			}
		});
	}

	/**
	 * Handler.post always queues, so the runnable runs later on the main thread, never inline,
	 * even when called from the main thread.
	 */
	public void runOnMainThread(Runnable runnable)
	{
		handlerMainThread.post(runnable);
	}

	/**
	 * Static form of createNotification for callers without an instance; it makes a fresh
	 * main-looper Handler on every call instead of using handlerMainThread.
	 */
	public static void addNotification(String msg)
	{
		Log.i(TAG, "createNotification");
		Log.i(TAG, msg);
		Handler handlerMainThread = new Handler(m_activity.getMainLooper())
		{
		};
		handlerMainThread.post(new WydMainThreadRunnable(msg)
		{
			@Override
			public void run()
			{
				_createNotification(m_arg);
			}
		});
	}

	// 移除指定的本地推送
	public static void removeNotification(String msg)
	{
		Log.i(TAG, "removeNotification");
		Log.i(TAG, msg);
		// The caller passes the bare code, not JSON, so it is wrapped as a Code field for
		// _cancelNotification; e.g. "42" becomes {"Code":"42"}, and getInt then converts that
		// string to 42.
		JSONObject json = new JSONObject();
		try
		{
			json.put("Code", msg);
			msg = json.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Handler handlerMainThread = new Handler(m_activity.getMainLooper())
		{
		};
		handlerMainThread.post(new WydMainThreadRunnable(msg)
		{
			@Override
			public void run()
			{
				_cancelNotification(m_arg);
			}
		});
	}

	/**
	 * Runs on the main thread. A missing Code, Title, Text or Number leaves the struct default. A
	 * message that is not JSON, a value of the wrong type, a missing key that the PushType needs,
	 * or an unknown PushType or CycleContent sends nothing.
	 */
	private static void _createNotification(String msg)
	{
		Log.d(TAG, "_createNotification: " + msg);
		WydNotificationStruct data = new WydNotificationStruct();
		try
		{
			JSONObject json = new JSONObject(msg);
			// Class, context and icon always come from the stored activity; nothing in the JSON
			// can override them.
			data.cls = m_activity.getClass();
			data.context = m_activity;
			// 默认使用应用资源
			data.icon = m_activity.getApplicationInfo().icon;
			// Code
			if (json.has("Code"))
			{
				data.requestCode = json.getInt("Code");
			}
			// Title
			if (json.has("Title"))
			{
				data.contentTitle = json.getString("Title");
			}
			// Text
			if (json.has("Text"))
			{
				data.contentText = json.getString("Text");
			}
			// Number
			if (json.has("Number"))
			{
				data.notifyNumber = json.getInt("Number");
			}
			// PushType
			String pushtype = "";
			if (json.has("PushType"))
			{
				pushtype = json.getString("PushType");
			}
			if (pushtype.equals(PT_Dayly))
			{
				// 按照指定时间推送
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				String jsonTimeStr = json.getString("Time");
				Date jsonTime;
				try
				{
					jsonTime = formatter.parse(jsonTimeStr);
					Date now = new Date();
					Date target = (Date) now.clone();

					// Target keeps today's date and the current milliseconds and takes only hours,
					// minutes and seconds from Time, in local time.
					target.setHours(jsonTime.getHours());
					target.setMinutes(jsonTime.getMinutes());
					target.setSeconds(jsonTime.getSeconds());

					Log.e(TAG, "target : " + target.toString());
					Log.e(TAG, "now : " + now.toString());

					// 每日 重复
					data.delay = (target.getTime() - now.getTime()) / 1000;
					data.cycle = 86400;
					if (target.before(now))
					{
						data.delay += 86400; // 一天的秒数
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					// When Time cannot be parsed the notification is still sent, with delay and
					// cycle 0.
					data.delay = 0;
					data.cycle = 0;
				}
			}
			else if (pushtype.equals(PT_Weekly))
			{
				// 按照指定星期和时间推送
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				String jsonTimeStr = json.getString("Time");
				Date jsonTime;
				try
				{
					jsonTime = formatter.parse(jsonTimeStr);
					Date now = new Date();
					Date target = (Date) now.clone();

					target.setHours(jsonTime.getHours());
					target.setMinutes(jsonTime.getMinutes());
					target.setSeconds(jsonTime.getSeconds());

					Log.e(TAG, "target : " + target.toString());
					Log.e(TAG, "now : " + now.toString());

					// 每周 重复
					int jsonWeekday = json.getInt("Weekday");

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(target);
					// DAY_OF_WEEK uses Calendar's numbering, 1 = Sunday to 7 = Saturday, and moves
					// the date within the current week as the locale defines it, keeping the time
					// of day.
					calendar.set(Calendar.DAY_OF_WEEK, jsonWeekday);
					Date targetWeekDay = calendar.getTime();
					// 计算距离现在的秒数
					data.delay = (targetWeekDay.getTime() - now.getTime()) / 1000;
					data.cycle = 7 * 24 * 60 * 60; // 一周的秒数
					// A day earlier in this week is pushed a week ahead; e.g. on Wednesday,
					// Weekday 2 (Monday) at the current time gives -172800 + 604800 = 432000 s,
					// five days.
					if (targetWeekDay.before(now))
					{
						data.delay += data.cycle; // 一周的秒数
					}

				}
				catch (ParseException e)
				{
					e.printStackTrace();
					data.delay = 0;
					data.cycle = 0;
				}
			}
			else if (pushtype.equals(PT_Delay))
			{
				// Here Time is the delay in seconds, as a decimal string; a fraction is dropped.
				long second = json.getLong("Time");
				long interval = 0;
				String cycle = json.getString("CycleContent");
				if (cycle.equals(CYCLE_MINUTE))
				{
					interval = 1 * 60;
				}
				else if (cycle.equals(CYCLE_HOUR))
				{
					interval = 1 * 60 * 60;
				}
				else if (cycle.equals(CYCLE_ERA))
				{
					interval = 0;
				}
				else if (cycle.equals(CYCLE_DAY))
				{
					interval = 1 * 24 * 60 * 60;
				}
				else if (cycle.equals(CYCLE_WEEK))
				{
					interval = 7 * 24 * 60 * 60;
				}
				else if (cycle.equals(CYCLE_MONTH))
				{
					interval = 1 * 30 * 24 * 60 * 60; // 按30天一个月来算
				}
				else if (cycle.equals(CYCLE_YEAR))
				{
					interval = 1 * 365 * 24 * 60 * 60; // 按365天一年来算
				}
				else
				{
					Log.e(TAG, "Wrong params \"CycleContent\"!");
					return;
				}
				// Unlike the day and week types, the delay is used as given, with no adjustment
				// against the current time.
				data.delay = second;
				data.cycle = interval;
			}
			else
			{
				Log.e(TAG, "Wrong params \"PushType\"!");
				return;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		// Reached only after a branch has set delay and cycle; every early return above skips the
		// broadcast.
		NotifyUtils.sendNotification(data);
	}

	// 销毁制定的本地推送
	public void cancelNotification(final String msg)
	{
		Log.i(TAG, "cancelNotification");
		Log.i(TAG, msg);
		runOnMainThread(new WydMainThreadRunnable(msg)
		{
			@Override
			public void run()
			{
				_cancelNotification(m_arg);
			}
		});
	}

	/**
	 * A message that is not JSON or has no integer Code is logged, and the cancel is still sent
	 * with code 0.
	 */
	private static void _cancelNotification(String msg)
	{
		// 解析传入参数
		int code = 0;
		try
		{
			JSONObject json = new JSONObject(msg);
			code = json.getInt("Code");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		NotifyUtils.cancelNotification(m_activity, code);
	}

	// 销毁所有本地推送
	public void cancelAll(final String msg)
	{
		Log.i(TAG, "Local Notification CancelAll!");
		Log.i(TAG, msg);
		runOnMainThread(new WydMainThreadRunnable(msg)
		{
			@Override
			public void run()
			{
				_cancelAll(m_arg);
			}
		});
	}

	private void _cancelAll(String msg)
	{
		NotifyUtils.cancelAll(m_activity);
	}

	/**
	 * Per-instance and set in the constructor; only the instance methods use it, through
	 * runOnMainThread.
	 */
	private Handler	handlerMainThread	= null;

	// 应用图标
	private int		appIcon	= 0;
}
