/*
 * Builds the Dradera account and purchase handlers on the main activity and hands them to the base
 * class through a PPHandler. It then registers a Delegate_Dradera with WydDelegateManager.
 */
package com.privelix.passport.impl;

import android.util.Log;

import com.privelix.handler.PPHandler;
import com.privelix.passport.ASynPassport;

public class Passport_Dradera extends ASynPassport {
	public Passport_Dradera(long handler) {
		super(handler);
	}

	public void init() {
		Log.d("WYDDradera", "Passport_Dradera init");

		WYDAccount_Dradera account = new WYDAccount_Dradera(getMainActivity());
		WYDPurchase_Dradera purchase = new WYDPurchase_Dradera(getMainActivity());
		initSDK(new PPHandler(account, purchase));

		Delegate_Dradera delegate = new Delegate_Dradera();
		wyd.adapter.WydDelegateManager.addDelegate(delegate);
		wyd.adapter.WydDelegateManager.addOthersDelegate(delegate);
	}
}
