/*
 * Holds one push provider and runs requests posted from any thread on the main looper. msg.obj is
 * cast to String before the switch, so it must hold a String or null, and any what outside 0 to 4
 * is ignored. initSDK is not queued: it calls the provider directly on the caller's thread.
 */
package com.privelix.handler.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privelix.push.IWYDPush;

/**
 * Runs ASynPush's requests on the provider on the main thread; what: 0 register, 1 unregister,
 * 2 others, 3 setTag, 4 deleteTag.
 */
public class PushHandler extends Handler {
	private IWYDPush push;

	public PushHandler(IWYDPush push) {
		super(Looper.getMainLooper());
		this.push = push;
	}

	public IWYDPush getPush() {
		return push;
	}

	public void initSDK(String json) {
		push.initSDK(json);
	}

	@Override
	public void handleMessage(Message msg) {
		String what = (String) msg.obj;
		switch (msg.what) {
		case 0:
			push.register(what);
			break;
		case 1:
			push.unregister(what);
			break;
		case 2:
			push.others(what);
			break;
		case 3:
			push.setTag(what);
			break;
		case 4:
			push.deleteTag(what);
			break;
		}
	}
}
