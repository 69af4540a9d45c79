/*
 * Starts an update query on a new background thread with its own Looper, and sends the integer
 * result as a string to a Unity receiver object by UnitySendMessage; an exception while starting
 * the query is printed and the looper still runs.
 */
package com.fendedor.lbsdk;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.galtenor.lbsdk.IQueryUpdateCallback;
import com.galtenor.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

public class LebianUtil {
	public static void queryUpdate(String customChannel){
		Activity context = UnityPlayer.currentActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this thread a message queue, so Handlers created during the
				// query can bind to it; Looper.loop below then keeps the thread alive to dispatch
				// them.
				Looper.prepare();
				try {		
					LebianSdk.queryUpdate(context, new IQueryUpdateCallback() {
                        @Override
                        public void onUpdateResult(int result) {
                        	Log.d("LebianUtil", "result="+result);
                            UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver", "OnLebianQueryUpdate", String.valueOf(result));
                        }
                    }, customChannel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.loop();
			}
		}).start();
	}
}
