package com.privelix.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privelix.passport.IWYDAccount;
import com.privelix.passport.IWYDPurchase;

/**
 * Runs the requests that ASynPassport queues on the main thread, on the account and purchase
 * modules; msg.what picks the operation and msg.obj carries its argument.
 */
public class PPHandler extends Handler {
	private IWYDAccount account;
	private IWYDPurchase purchase;

	public PPHandler(IWYDAccount account, IWYDPurchase purchase) {
		super(Looper.getMainLooper());
		this.account = account;
		this.purchase = purchase;
	}

	public IWYDAccount getAccount() {
		return account;
	}

	public IWYDPurchase getPurchase() {
		return purchase;
	}

	public void initSDK(String args) {
		account.initSDK(args);
		purchase.initSDK(args);
	}

	@Override
	public void handleMessage(Message msg) {
		String args = (String) msg.obj;
		switch (msg.what) {
		case 0:
			account.login(args);
			break;
		case 1:
			account.logout(args);
			break;
		case 9:
			account.enterPlatform(args);
			break;
		case 10:
			account.appUpdate(args);
			break;
		case 11:
			purchase.startPurchase(args);
			break;
		case 12:
			account.others(args);
			break;
		case 13:
			purchase.others(args);
			break;
		default:
			break;
		}
	}
}
