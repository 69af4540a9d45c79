/*
 * Checks whether an address answers an HTTP GET on a background thread while a progress dialog is
 * shown, then reports to an IReachableCallback on the main thread. The constructor builds a
 * Handler on the main thread. start() shows the dialog and runs the attempts, which post result
 * codes to that Handler. The Handler closes the dialog and calls onSuccessCallback with the stored
 * arguments, or onFailedCallback.
 */
package com.privelix.http;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privelix.passport.ASynPassport;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpURLReachable {
	private ProgressDialog progressDialog;
	private IReachableCallback callback;
	private Handler handlerRequestResult;
	private URL url_rq;
	private String[] argsSuccess;
	private String urlRequst;
	public HttpURLReachable(IReachableCallback callback,String[] argsSuccess)
	{
		this(callback, argsSuccess ,"http://www.facebook.com");
	}
	public HttpURLReachable(IReachableCallback callback,String[] argsSuccess,String urlRequst)
	{
		this.callback = callback;
		this.argsSuccess = argsSuccess;
		this.urlRequst = urlRequst;
		ASynPassport.runOnMainThread(new Runnable(){
			
			public void run() {
				// The Handler is created inside a main-thread Runnable, so handleMessage runs on
				// the main thread, where the dialog may be cancelled.
				handlerRequestResult = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							progressDialog.cancel();
							callback.onSuccessCallback(argsSuccess);
							break;
						case 2:
							progressDialog.cancel();
							callback.onFailedCallback();
							break;
						// Code 3 is the delayed timeout message: it only closes the dialog and
						// calls neither callback.
						case 3:
							progressDialog.cancel();
							break;
						}
					}
				};
			}
		});
		
	}
	public void start()
	{
		// A malformed address is only logged; on a first call url_rq then stays null, each attempt
		// throws, and the caller ends on onFailedCallback.
		try {
			newURL();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		ASynPassport.runOnMainThread(new Runnable() {
			public void run() {
				progressDialog = ProgressDialog.show(ASynPassport.getMainActivity(), "请稍候", "正在检查网络");
			}
		});
		Thread threadConnection = new Thread(new Runnable() {
			final int TRY_MAX = 4;
			// --count runs before the test, so count 4 gives passes with 3, 2 and 1: three
			// attempts in all.
			int count = TRY_MAX;
			public void run() {
				Message messageOvertime = new Message();
				messageOvertime.what = 3;
				handlerRequestResult.sendMessageDelayed(messageOvertime, 7000);//发出超时提示
				while(--count > 0)
				{
					 
					 try {
						HttpURLConnection conn = (HttpURLConnection) url_rq
								.openConnection();
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						// Reading the response code makes the request go out; any status code,
						// even an error one, counts as reachable.
						conn.getResponseCode();
						conn.disconnect();
						android.util.Log.e("查看网络", "成功了");
						Message message = new Message();
						message.what = 1;
						handlerRequestResult.sendMessage(message); 

						break;
					} catch (Exception e) {
						e.printStackTrace();
						// count is 1 only on the third and last pass, so failure is reported once,
						// after every attempt has failed.
						if (count == 1)
						{
							Message message = new Message();
							message.what = 2;
							handlerRequestResult.sendMessage(message);
						}
					}
				}
			}
		});
		threadConnection.start();
	}
	private void newURL() throws MalformedURLException
	{
		url_rq = new URL(urlRequst);
	}
}
