/*
 * Base for an account module, such as login and logout, built around an Android Context and an
 * IPassportDelegate that is injected later. It implements ValidationCallback, so a
 * RunRequestThread can deliver its verification result straight to ValidationResultCallback.
 * Subclasses must supply login, initSDK, enterPlatform, appUpdate and the validation handler.
 */
package com.privelix.passport;

import android.content.Context;

import com.privelix.delegate.IPassportDelegate;

//账号管理，包含登陆登出等
public abstract class IWYDAccount implements com.privelix.http.ValidationCallback {
	protected Context context;
	private IPassportDelegate delegate;
	
	/**
	 * Result strings available for reporting a login outcome.
	 */
	public static final String LOGIN_SUCCESS = "success";
	public static final String LOGIN_CANCEL = "cancel";
	public static final String LOGIN_FAILD = "faild";
	
	
	public IWYDAccount(Context context)
	{
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	
	/*
	 * 登陆
	 */
	public abstract boolean login(String obj);
	
	/*
	 * 登出
	 */
	public boolean logout(String obj){return false;}

	
	public IPassportDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IPassportDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void others(String args) {
		
	}

	/**
	 * 下发上下文数据
	 */
	public abstract void initSDK(String args);
	
	/**
	 * 验证请求结果
	 */
	public abstract void ValidationResultCallback(String obj);
	
	
	/*
	 * enterPlatform
	 */
	public abstract void enterPlatform(String obj);
	
	/*
	 * appUpdate
	 */
	public abstract void appUpdate(String obj);
}
