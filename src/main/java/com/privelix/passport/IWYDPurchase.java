/*
 * Base for a billing module: it holds a Context and an injected IPassportDelegate, and subclasses
 * implement initSDK and startPurchase.
 */
package com.privelix.passport;

import android.content.Context;

import com.privelix.delegate.IPassportDelegate;

//计费独立模块
public abstract class IWYDPurchase {
	protected Context context;
	private IPassportDelegate delegate;
	
	public IWYDPurchase(Context context)
	{
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	public IPassportDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IPassportDelegate delegate) {
		this.delegate = delegate;
	}
	/**
	 * 下发上下文数据
	 */
	public abstract void initSDK(String args);
	
	/**
	 * 计费逻辑
	 * 
	 * @param args
	 */
	public abstract void startPurchase(String args);
	/**
	 * No-op by default; subclasses may override it for extra purchase requests.
	 */
	public void others(String args) {
		
	}
}
