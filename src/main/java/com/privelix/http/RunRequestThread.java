/*
 * Sends a verification request for a user to a server, then polls the same URL until the server
 * reports the check done. The thread posts channelid plus uid and needToVerify, and expects JSON
 * holding a serialno. It then asks with channelid and that serialno up to ten times. Every outcome
 * becomes one string passed through the Handler to ValidationCallback.ValidationResultCallback:
 * the server's message on success, or one of the ERROR_ constants.
 */
package com.privelix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRequestThread extends Thread {
	
	private String needToVerify = "";
	private String uid = "";
	private String url = "";
	private String channelid = "";
	private ValidationCallback callback = null;

	public static final String ERROR_NOT_VERIFY = "ERROR_NOT_VERIFY";
	public static final String ERROR_TIME_OUT = "ERROR_TIME_OUT";
	public static final String ERROR_NOT_TOKEN= "GET_NOT_TOKEN";
	
	/**
	 * Built when the thread object is constructed, so the callback runs on the Looper of the
	 * constructing thread, not on this worker thread.
	 */
	private Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			
			Log.e("ddd", "handleMessage:" + msg );
			callback.ValidationResultCallback(String.valueOf(msg.obj));
		}
	};
	
	private void send(String data)
	{
		Log.d("send", "data = " + data);
		Message send = new Message();
		send.obj = data;
		handler.sendMessage(send);
	}
	
	/**
	 * Must be called before start(); run() reads these fields and calls callback without null
	 * checks.
	 */
	public void setData(ValidationCallback callback,String url,String channelid,String uid,String needToVerify)
	{
		this.callback = callback;
		this.uid = uid;
		this.url = url;
		this.channelid = channelid;
		this.needToVerify = needToVerify;
	}
	

	public void run() 
	{
		HTTPRequest req = new HTTPRequest();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("channelid", channelid));
		params.add(new BasicNameValuePair("data", uid));
		// Both uid and needToVerify go under the same key "data", in this order, one after the
		// other.
		params.add(new BasicNameValuePair("data", needToVerify));
		String data = req.postData(url, params);
		Log.e("ddd", url+"?channelid="+channelid+"&data="+uid+"&data="+needToVerify+"||get serialNum:" + data);
		if(data != null && !data.isEmpty()){//如果服务器返回验证流水号
			String serialno = "";
			try {
				// A reply that isn't JSON or has no serialno leaves serialno empty, which leads to
				// GET_NOT_TOKEN below.
				serialno = new JSONObject(data).getString("serialno");//get serialno
			} catch (JSONException e) {
				Log.e("","RunRequestThread:" + e.getStackTrace());
			}
			if(serialno != null && !serialno.isEmpty()){
				params.clear();
				params.add(new BasicNameValuePair("channelid", channelid));
				params.add(new BasicNameValuePair("serialno", serialno));
				int i = 1;
				// i advances on every poll, answered or not, and every pass sleeps 2 s, so ten polls
				// take at least 20 s before ERROR_TIME_OUT.
				do{//轮询等待验证结果
					data = req.postData(url, params);
					if(data != null){
						Log.e("ddd", "get return " + data);
						JSONObject object = null;
						// state stays 0 if the reply can't be parsed, so such a reply counts as
						// not yet verified and polling goes on.
						int state = 0;
						try {
							object = new JSONObject(data);
							state = object.getInt("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(state == 1)//验证成功
						{
							try {
									// A success reply without a "message" field makes getString
									// throw, and the caller gets ERROR_NOT_VERIFY instead.
									send(object.getString("message"));
									Log.d("state == 1", object.toString());
									return;
							} catch (JSONException e) {
								e.printStackTrace();
								send(ERROR_NOT_VERIFY);
								return;
							}
						}
					}
					i++;
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while(i <= 10);
				send(ERROR_TIME_OUT);
				Log.d("times out", "break");
				return;
			}
			// Reached when the first reply had content but yielded no serial number.
			send(ERROR_NOT_TOKEN);
			return;
		}
		// Reached when the first request returned null or an empty string.
		send(ERROR_NOT_VERIFY);
	}
}
