/*
 * Base class for push integrations. The constructor wraps the native handler in a PushDelegate and
 * schedules the subclass's initSDK() on the main thread; that method is expected to call
 * initSDK(PushHandler) to install the handler. Each push call then becomes an Android Message sent
 * to that handler, with the string argument as obj and a what code that picks the action: register
 * 0, unregister 1, others 2, setTag 3, deleteTag 4.
 */
package com.privelix.push;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.privelix.delegate.IPushDelegate;
import com.privelix.delegate.PushDelegate;
import com.privelix.handler.push.PushHandler;

import wyd.adapter.WydExtenderBase;

public abstract class ASynPush extends wyd.adapter.WydExtenderBase implements
		IWYDPush {
	private PushHandler m_handler;
	private IPushDelegate delegate;
	private Message message;
	private static Activity mainActivity;

	public ASynPush(long handler) {
		super(handler);

		PushDelegate delegate = new PushDelegate();
		delegate.setDelegate(handler);
		delegate.setCallbackObject(this);
		this.delegate = delegate;
		// This is deferred, so m_handler is still unset when the constructor returns. register,
		// getVersion and the other handler calls depend on the subclass's initSDK() having called
		// initSDK(PushHandler) first.
		runOnMainThread(new threadRunnable(this, "") {
			@Override
			public void run() {
				initSDK();
			}
		});
	}

	public void initSDK(PushHandler pushHandler) {
		Log.e("ASynPush", "initSDK");
		m_handler = pushHandler;
		// Gives the push this object's delegate, which is the one built in the constructor unless
		// setPushDelegate has replaced it.
		m_handler.getPush().setPushDelegate(this.getPushDelegate());
	}

	public abstract void initSDK();

	public static Activity getMainActivity() {
		// Reads the activity from WydExtenderBase again on every call instead of relying on the
		// cached static.
		mainActivity = WydExtenderBase.getActivity();
		return mainActivity;
	}

	public IPushDelegate getPushDelegate() {
		return delegate;
	}

	public void setPushDelegate(IPushDelegate pushDelegate) {
		delegate = pushDelegate;
	}

	/**
	 * Lets anonymous runnables carry a JSON argument and a callback object into run().
	 */
	abstract class threadRunnable implements Runnable {
		protected String m_jsonArg;
		protected Object m_callbackObj;

		threadRunnable(Object callbackObj, String json) {
			this.m_callbackObj = callbackObj;
			this.m_jsonArg = json;
		}
	}

	@Override
	public void register(String what) {
		Log.e("JF", "resister");
		// A new Message is obtained for each call, because a sent Message belongs to the handler's
		// queue; the field only keeps the latest one.
		message = Message.obtain();
		message.obj = what;
		message.what = 0;
		m_handler.sendMessage(message);
	}

	@Override
	public void unregister(String what) {
		Log.e("JF", "unresister");
		message = Message.obtain();
		message.obj = what;
		message.what = 1;
		m_handler.sendMessage(message);
	}


	@Override
	public void setTag(String what) {
		Log.e("JF", "String params");
		message = Message.obtain();
		message.obj = what;
		message.what = 3;
		m_handler.sendMessage(message);
	}
	
	@Override
	public void deleteTag(String what) {
		Log.e("JF", "deleteTag");
		message = Message.obtain();
		message.obj = what;
		message.what = 4;
		m_handler.sendMessage(message);
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void others(String what) {
		Log.e("JF", "others");
		message = Message.obtain();
		message.obj = what;
		message.what = 2;
		m_handler.sendMessage(message);
	}

	@Override
	public String getVersion() {
		return m_handler.getPush().getVersion();
	}
	
	@Override
	public String getToken() {
		return m_handler.getPush().getToken();
	}

	@Override
	public void initSDK(String json) {
		// The JSON reaches the handler on the main thread through m_jsonArg.
		runOnMainThread(new threadRunnable(this, json) {
        	@Override
        	public void run() {
        		if(null == m_handler){
        			 Log.e("initSDK 1111", "null == m_handler");
        		}
        		m_handler.initSDK(m_jsonArg);
        	}
        });
	}

}
