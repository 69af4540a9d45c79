/*
 * Keeps scheduled local notifications alive across restarts. Requests arrive as
 * package+RECEIVER_ACTION broadcasts at the inner NotificationReceiver, which dispatches on the
 * "IntentType" extra to set, cancel or clear alarms, show a notification, or save and reload the
 * list, and the list is written as JSON to the private file notifyList.bin. Each alarm is a
 * broadcast on that same action with INTENT_SHOWNOTIFY, so it comes back through the receiver to
 * showNotify. A 30-second repeating alarm starts the service, whose onStartCommand reloads the
 * file when the list is empty; onDestroy broadcasts Awaken so BootCompletedReceiver restarts it.
 */
package com.valtano.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {
	private final String TAG = "NotifyService";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it exists only while the service
	 * runs.
	 */
	private NotificationReceiver m_receiver = null;
	
	/**
	 * Live alarm descriptions with one Bundle per RequestCode; Delay and Cycle are in seconds,
	 * TimeStamp is in epoch milliseconds. ActivityClass is kept in memory but is not written to
	 * the file.
	 */
	private ArrayList<Bundle> m_bundleArray = null;
	
	/**
	 * Values of the "IntentType" extra that choose a NotificationReceiver branch; INTENT_NONE is
	 * the default when the extra is read and matches no branch.
	 */
	public final static int INTENT_SHOWNOTIFY		= 0;
	public final static int INTENT_SETALARM			= 1;
	public final static int INTENT_CANCELALARM		= 2;
	public final static int INTENT_CANCELALL		= 3;
	public final static int INTENT_SAVEINFO			= 4;
	public final static int INTENT_READINFO			= 5;
	public final static int INTENT_NONE				= 6;
	
	/**
	 * Suffixes appended to the package name to form the broadcast actions and the receiver
	 * permission name, so each app built with this code gets its own strings.
	 */
	public static String RECEIVER_TIME_TICK = ".TIME_TICK";
	public static String RECEIVER_ACTION = ".NotifyReceiver";
	public static String RECEIVER_AWAKEN = ".Awaken";
	public static String RECEIVER_PERMISSION = ".permission.NotifyReceiver";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "NotifyService onCreate");
		if(m_receiver != null) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
			m_bundleArray.clear();
			m_bundleArray = null;
		}
		if(m_receiver != null) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		m_receiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + RECEIVER_ACTION);
		// Only senders holding this app's signature permission (the app and its alarms) reach it.
		registerReceiver(m_receiver, filter, getPackageName() + RECEIVER_PERMISSION, null);
		m_bundleArray = new ArrayList<Bundle>();

		// Cancelling first and then setting resets the 30-second service tick to start from this
		// moment.
		cancelTimeTickAlarm();
		setTimeTickAlarm();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if(m_bundleArray == null) {
			m_bundleArray = new ArrayList<Bundle>();
		}
		// An empty list means the service has just started or has no state, so the saved list is
		// reloaded and its alarms re-armed; the intent's ActivityClass fills in the class that the
		// file does not store.
		if(m_bundleArray.size() == 0) {
			Class<?> mainActivity = (Class<?>)intent.getSerializableExtra("ActivityClass"); // 获取应用主Activity
			readBundleList(mainActivity); // 读取队列存储信息，恢复定时器。
		}
		// START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
		// killed, so ActivityClass is available again on restart.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "NotifyService onDestroy");
		// Stopping the tick and then broadcasting Awaken leaves the restart to
		// BootCompletedReceiver, which starts the service again two seconds later.
		cancelTimeTickAlarm();
		unregisterReceiver(m_receiver);
		m_receiver = null;
		m_bundleArray.clear();
		m_bundleArray = null;
		sendBroadcast(new Intent(getPackageName() + RECEIVER_AWAKEN));
		super.onDestroy();
	}

	/**
	 * Schedules one repeating RTC_WAKEUP broadcast at now + Delay seconds and then every Cycle
	 * seconds; for example, Delay 60 and Cycle 3600 fire after one minute and then hourly.
	 * RequestCode is the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces the extras
	 * of an earlier alarm with the same code.
	 */
	private void setAlarm(Bundle bundle) {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the alarm broadcast reach the app's receivers
			// even while the package is in the stopped state.
			intent.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		intent.putExtra("IntentType", INTENT_SHOWNOTIFY);
		intent.putExtra("ActivityClass", bundle.getSerializable("ActivityClass"));
		intent.putExtra("RequestCode", bundle.getInt("RequestCode"));
		intent.putExtra("Icon", bundle.getInt("Icon"));
		intent.putExtra("ContentTitle", bundle.getString("ContentTitle"));
		intent.putExtra("ContentText", bundle.getString("ContentText"));
		intent.putExtra("NotifyNumber", bundle.getInt("NotifyNumber", 1));
		PendingIntent operation = PendingIntent.getBroadcast(this, bundle.getInt("RequestCode"), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long Timestamp = System.currentTimeMillis();
		am.setRepeating(AlarmManager.RTC_WAKEUP, Timestamp + bundle.getLong("Delay", 0) * 1000, bundle.getLong("Cycle", 0) * 1000, operation);
		Log.e(TAG, "notification.delay : " + bundle.getLong("Delay", 0));
		
		// The list keeps at most one entry per RequestCode. setAlarm does not save the list
		// itself; the INTENT_SETALARM branch saves it afterwards.
		for(int i = 0; i < m_bundleArray.size(); i++) { // 如果添加的定时器已经存在则覆盖原来的定时器。
			if(m_bundleArray.get(i).getInt("RequestCode") == bundle.getInt("RequestCode")) {
				m_bundleArray.set(i, bundle);
				return;
			}
		}
		m_bundleArray.add(bundle);
	}
	
	private void cancelAlarm(Bundle bundle) {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The same action and request code are enough, because PendingIntent matching ignores
		// extras and flags; this finds the alarm created in setAlarm.
		Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
		PendingIntent operation = PendingIntent.getBroadcast(this, bundle.getInt("RequestCode"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(operation);

		// The removal inside the for-each is followed at once by break, so the iterator is never
		// advanced after the list changes.
		for(Bundle bundleItem : m_bundleArray) {
			if(bundleItem.getInt("RequestCode") == bundle.getInt("RequestCode")) {
				m_bundleArray.remove(bundleItem);
				break;
			}
		}
		
		saveBundleList();
	}
	
	private void cancelAll() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Each alarm is cancelled by rebuilding its PendingIntent from the entry's RequestCode
		// before the list is emptied.
		for(Bundle bundleItem : m_bundleArray) {
			Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
			PendingIntent operation = PendingIntent.getBroadcast(this, bundleItem.getInt("RequestCode"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(operation);
		}
		m_bundleArray.clear();
		
		saveBundleList();
	}
	
	/**
	 * Overwrites notifyList.bin with {"Bundles":[...]}, holding each entry's fields. ActivityClass
	 * is not written; readBundleList fills it in from its argument.
	 */
	private void saveBundleList() {
		JSONObject jObject = new JSONObject();
		JSONArray jArray = new JSONArray();
			
		try {
			for(Bundle bundleItem : m_bundleArray) {
				JSONObject jObjectItem = new JSONObject();
				jObjectItem.put("Delay", bundleItem.getLong("Delay", 0));
				jObjectItem.put("Cycle", bundleItem.getLong("Cycle", 0));
				jObjectItem.put("RequestCode", bundleItem.getInt("RequestCode"));
				jObjectItem.put("Icon", bundleItem.getInt("Icon"));
				jObjectItem.put("ContentTitle", bundleItem.getString("ContentTitle"));
				jObjectItem.put("ContentText", bundleItem.getString("ContentText"));
				jObjectItem.put("NotifyNumber", bundleItem.getInt("NotifyNumber", 1));
				jObjectItem.put("TimeStamp", bundleItem.getLong("TimeStamp"));
				jArray.put(jObjectItem);
			}
			jObject.put("Bundles", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		try {
			FileOutputStream outputStream = this.openFileOutput("notifyList.bin", Context.MODE_PRIVATE);
			String data = jObject.toString();
			Log.i(TAG, data);
			outputStream.write(data.getBytes());
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "SaveInfo completed.");
	}
	
	/**
	 * Replaces the in-memory list with the file's contents and re-arms every alarm; when there is
	 * no file, or it cannot be read, the list is left empty. The given class is attached to each
	 * entry as ActivityClass.
	 */
	private void readBundleList(Class<?> mainActivity) {
		String data = null;
		String path = null;
		try {
			path = this.getApplicationContext().getFilesDir() + File.separator + "notifyList.bin";
			File file = new File(path);
			if(file.exists() == true) {
				FileInputStream inputStream = this.openFileInput("notifyList.bin");
				byte buffer[] = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				
				data = new String(buffer, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			m_bundleArray.clear();
		}
		
		// The list is cleared in every case, so a reload never duplicates entries.
		m_bundleArray.clear();
		
		if(data == null)
		{
			return ;
		}
		
		JSONObject jObject = null;
		// ContentTitle and ContentText use optString, so a missing text does not stop parsing; any
		// other missing field throws, which keeps only the entries parsed before it, and those are
		// still restored.
		try {
			jObject = new JSONObject(data);
			JSONArray jArray = jObject.getJSONArray("Bundles");
			for(int i = 0; i<jArray.length(); i++)
			{
				JSONObject jObjectItem = jArray.getJSONObject(i);
				Bundle bundle = new Bundle();
				bundle.putLong("Delay", jObjectItem.getLong("Delay"));
				bundle.putLong("Cycle", jObjectItem.getLong("Cycle"));
				bundle.putInt("RequestCode", jObjectItem.getInt("RequestCode"));
				bundle.putInt("Icon", jObjectItem.getInt("Icon"));
				bundle.putString("ContentTitle", jObjectItem.optString("ContentTitle"));
				bundle.putString("ContentText", jObjectItem.optString("ContentText"));
				bundle.putInt("NotifyNumber", jObjectItem.getInt("NotifyNumber"));
				bundle.putLong("TimeStamp", jObjectItem.getLong("TimeStamp"));
				bundle.putSerializable("ActivityClass", mainActivity);
				m_bundleArray.add(bundle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		restoreAlarms();
		
		Log.i(TAG, "ReadInfo completed.");
	}
	
	/**
	 * Turns each entry's remaining time into a fresh Delay counted from now and re-arms it;
	 * one-shot entries (Cycle 0) whose time has passed are dropped.
	 */
	private void restoreAlarms() {
		Iterator<Bundle> it = m_bundleArray.iterator();
		
		for(int i = 0; i < m_bundleArray.size(); i++) {
			Bundle bundle = m_bundleArray.get(i);
			// The iterator moves in step with i, so it.remove() below deletes exactly the current
			// entry.
			it.next();
			
			long now = new Date().getTime();
			// Still before the first firing: Delay 60 s saved at TimeStamp T with now at T+20000
			// ms gives 20000 < 60000, so the new Delay is (60000 - 20000) * 0.001 = 40 s.
			if(now - bundle.getLong("TimeStamp") < bundle.getLong("Delay") * 1000) {
				bundle.putLong("Delay", (long)((bundle.getLong("Delay") * 1000 - now + bundle.getLong("TimeStamp")) * 0.001) );
			}
			else {
				if(bundle.getLong("Cycle") == 0) {
					it.remove();
					// the next entry has moved into this index
					i--;
					continue;
				}
				else {
					// Periodic and already past the first firing, so the seconds since that firing
					// modulo Cycle give the position in the current cycle. With Delay 60, Cycle 30
					// and now at T+100000 ms, (100000 - 60000) * 0.001 % 30 = 10, so Delay = 30 -
					// 10 = 20. An exact multiple yields a full Cycle.
					long Delay = bundle.getLong("Cycle") - (long)((now - bundle.getLong("TimeStamp") - bundle.getLong("Delay") * 1000) * 0.001 % bundle.getLong("Cycle"));
					bundle.putLong("Delay", Delay );
				}
			}
			bundle.putLong("TimeStamp", now); // Delay now counts from this moment

			// setAlarm finds this RequestCode already in the list and replaces the entry with set,
			// which changes neither the size nor the iterator's validity.
			setAlarm(bundle);
		}
	}
	
	/**
	 * Every 30 seconds from now, the system starts this service through a PendingIntent with the
	 * fixed request code Integer.MAX_VALUE, which drives onStartCommand; the intent carries
	 * ActivityClass so the reload there has a class to attach.
	 */
	private void setTimeTickAlarm() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this.getApplicationContext(), NotifyService.class);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
    	Class<?> mainActivity = BootCompletedReceiver.getMainActivity(this.getApplicationContext()); // 获取应用主Activity
    	intent.putExtra("ActivityClass", mainActivity);
		PendingIntent operation = PendingIntent.getService(this.getApplicationContext(), Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long Timestamp = System.currentTimeMillis();
		am.setRepeating(AlarmManager.RTC_WAKEUP, Timestamp, 30*1000, operation);
	}
	
	private void cancelTimeTickAlarm() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Builds the same component intent and request code as setTimeTickAlarm, which the cancel
		// needs in order to match.
		Intent intent = new Intent(this.getApplicationContext(), NotifyService.class);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
    	Class<?> mainActivity = BootCompletedReceiver.getMainActivity(this.getApplicationContext()); // 获取应用主Activity
    	intent.putExtra("ActivityClass", mainActivity);
		PendingIntent operation = PendingIntent.getService(this.getApplicationContext(), Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		am.cancel(operation);
	}
	
	/**
	 * Static, so BootCompletedReceiver can show a notification without the service. RequestCode
	 * serves as both the PendingIntent request code and the notification id, so a newer
	 * notification with the same code replaces the one shown. A tap brings the launcher activity
	 * forward with FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	public static void showNotify(Context context, Bundle bundle) {
		Class<?> mainActivity = (Class<?>)bundle.getSerializable("ActivityClass");
		
		int RequestCode = bundle.getInt("RequestCode");
		int Icon = bundle.getInt("Icon");
		String ContentTitle = bundle.getString("ContentTitle");
		String ContentText = bundle.getString("ContentText");
		int Number = bundle.getInt("NotifyNumber");
		
		Notification notification = null;

		// Three paths by API level: build() from Jelly Bean on, getNotification() from Honeycomb
		// up to Jelly Bean, and the field-based Notification with setLatestEventInfo before
		// Honeycomb.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, RequestCode, 
				new Intent(context, mainActivity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
			Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(Icon)
				.setAutoCancel(true)
				.setNumber(Number)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(ContentTitle)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentText(ContentText)
				.setContentIntent(contentIntent);
			notification = builder.build();
		}
		else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, RequestCode, 
				new Intent(context, mainActivity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
			Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(Icon)
				.setAutoCancel(true)
				.setNumber(Number)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(ContentTitle)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentText(ContentText);
			builder.setContentIntent(contentIntent);
			notification = builder.getNotification();
		}
		else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification();
			notification.icon = Icon;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.number = Number;
			notification.when = System.currentTimeMillis();
			PendingIntent contentIntent = PendingIntent.getActivity(context, RequestCode, 
					new Intent(context, mainActivity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
			notification.setLatestEventInfo(context, ContentTitle, ContentText, contentIntent);
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(RequestCode, notification);
	}
	
	/**
	 * Non-static, so it can reach the service's list and private methods; an exception while
	 * handling a request is printed and that broadcast is dropped.
	 */
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) {
				return ;
			}
			try {
				Bundle bundle = intent.getExtras();
				if(bundle == null) {
					return;
				}
				// A broadcast without IntentType is ignored rather than handled as INTENT_NONE.
				if(bundle.containsKey("IntentType") == false) {
					return;
				}
				int iIntentType = bundle.getInt("IntentType", INTENT_NONE);
				switch(iIntentType) {
				case INTENT_SHOWNOTIFY: {
					showNotify(context, bundle);
					break;
				}
				// The stored entry is the incoming extras Bundle itself, so whatever the sender
				// supplies for RequestCode, Delay, Cycle, TimeStamp, Icon and the texts is what
				// gets scheduled and saved.
				case INTENT_SETALARM: {
					setAlarm(bundle);
					saveBundleList();
					break;
				}
				case INTENT_CANCELALARM: {
					cancelAlarm(bundle);
					saveBundleList();
					break;
				}
				case INTENT_CANCELALL: {
					cancelAll();
					saveBundleList();
					break;
				}
				case INTENT_SAVEINFO: {
					saveBundleList();
					break;
				}
				// The reload uses the sender's ActivityClass extra; when that extra is absent,
				// every entry gets null.
				case INTENT_READINFO : {
					Class<?> mainActivity = (Class<?>)bundle.getSerializable("ActivityClass"); // 获取应用主Activity
					readBundleList(mainActivity); // 读取队列存储信息，恢复定时器。
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
