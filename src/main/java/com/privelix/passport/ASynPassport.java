/*
 * Base for asynchronous passport adapters: requests from the IWydPassport side are wrapped into
 * Messages and handed to a PPHandler, not run in place. The constructor wraps the native handle in
 * a PassportDelegate that calls back into this object, and schedules the subclass's init() on the
 * main thread. initSDK(PPHandler) must then be called: it stores the handler, makes this object
 * the current passport and gives the delegate to the handler's account and purchase modules. Only
 * after that can login, logout and the other request methods send messages. A static field holds
 * the passport currently in use.
 */
package com.privelix.passport;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.privelix.delegate.IPassportDelegate;
import com.privelix.delegate.PassportDelegate;
import com.privelix.handler.PPHandler;

import wyd.adapter.WydExtenderBase;
import wyd.thirdparty.IWydPassport;

/**
 * 异步方式接口函数调用
 */
public abstract class ASynPassport extends  IWydPassport{

	/**
	 * Set only by initSDK(PPHandler); every request method dereferences it, so it must be set
	 * before any of them is called.
	 */
	private PPHandler m_handler;
	/**
	 * Shared by the request methods and overwritten by each call; it always holds the most
	 * recently sent Message.
	 */
	private Message message;
	private  String UID = "";
	private boolean isLogon = false;
	private IPassportDelegate delegate;
	
	//当前正在使用的Passport
	private static ASynPassport shareASynPassport;
	
	/**
	 * 获取正在使用的Passport 
	 * @return
	 */
	
	public static ASynPassport getCurrentPasspor()
	{
		return shareASynPassport;
	}
	
	/**
	 * 设置正在使用的Passport
	 */
	public static void setCurrentPasspor(ASynPassport asynPassport)
	{
		ASynPassport.shareASynPassport = asynPassport;
	}
	
	public ASynPassport(long handler)
	{
		
		super(handler);
		// 创建asynPassportDelegate
		PassportDelegate asynPassportDelegate = new PassportDelegate();
		asynPassportDelegate.setDelegate(handler);
		asynPassportDelegate.setCallbackObject(this);
		delegate = asynPassportDelegate;
		// init() is deferred to the main thread, so it runs after the constructor returns and may
		// touch UI objects.
		runOnMainThread(new PassportInitMainThreadRunnable(this,"") {
			@Override
			public void run() {
				ASynPassport.this.init();
			}
		});
	}
	
	/**
	 * 初始化相关数据
	 */
	public abstract void init();
	
	@Override
	public String getVersion() {
		return null;
	}

	public void initSDK(PPHandler extenderHandler)
	{
		Log.e("ASynPassport", "initSDK");
		//初始化数据
       	m_handler = extenderHandler;
		//将自己作为当前正在处理AsynPassport
       	ASynPassport.shareASynPassport = this;
		//设置p代理
       	IPassportDelegate delegate = getDelegate();
       	// The same delegate instance is shared by the account and purchase modules, so both report
       	// through one place.
       	m_handler.getAccount().setDelegate(delegate);
       	m_handler.getPurchase().setDelegate(delegate);
	}
	/**
	 * 获取当前正在使用的Activity
	 * @return
	 */
	private static Activity mainActivity;
	public static Activity getMainActivity() {
		// Re-read from WydExtenderBase on every call; the static field only caches the latest
		// result.
		mainActivity = WydExtenderBase.getActivity();
		return mainActivity;
	}
	
	/**
	 * 返回当前代理
	 * @return
	 */
	public IPassportDelegate getDelegate() {
		return delegate;
	}
	
	
	public void setDelegate(IPassportDelegate delegate) {
		this.delegate = delegate;
	}
	
	abstract class PassportInitMainThreadRunnable implements Runnable {
		protected Object m_callbackObj;
		protected String m_jsonArg;

		PassportInitMainThreadRunnable(Object callbackObj, String jsonArg) {
			m_callbackObj = callbackObj;
			m_jsonArg = jsonArg;
		}
	}
	
	abstract class WydMainRunnable implements Runnable {
		public String m_args;
        WydMainRunnable(String args) {
			m_args = args;
			
		}
	}
	
		
	@Override
	public void login(String args)
	{
		Log.e("mhander", m_handler.toString());
		Log.e("JF", "ASynLogon");
		// obj always carries the raw args string, so the what code (0 here; 1, 9, 10, 11, 12 and
		// 13 in the methods below) is what tells requests apart on the handler side.
		message=Message.obtain();
		message.obj=args;
		message.what=0;
		m_handler.sendMessage(message);
	}
	
	@Override
	public void logout(String args)
	{
		Log.e("JF", "ASynLogout");
		message=Message.obtain();
		message.obj=args;
		message.what=1;
		m_handler.sendMessage(message);
	}
	
	@Override
	public void enterPlatform(String args) {
		Log.e("JF", "ASynEnterPlatform");
		message=Message.obtain();
		message.obj=args;
		message.what=9;
		m_handler.sendMessage(message);
		
	}
	
	public void appUpdate(String args) {
		Log.e("JF", "ASynAppUpdate");
		message=Message.obtain();
		message.obj=args;
		message.what=10;
		m_handler.sendMessage(message);
	}
	
	@Override
	public void startPurchase(String args)
	{
		Log.e("JF", "ASynStartPurchase");
		message=Message.obtain();
		message.obj=args;
		message.what=11;
		m_handler.sendMessage(message);
	}
	
	
	@Override
	public void appVersionUpdate(String args) {
	}
	
	@Override
	public String getLoginUin()
	{
		return UID;
	}
	
	public boolean isLogon()
	{
		return isLogon;
	}
	public void accountOthers(String args) {
		Log.e("JF", "ASynAccountOthers");
		message=Message.obtain();
		message.obj=args;
		message.what=12;
		m_handler.sendMessage(message);
	}
	public void purchaseOthers(String args) {
		Log.e("JF", "ASynPurchaseOthers");
		message=Message.obtain();
		message.obj=args;
		message.what=13;
		m_handler.sendMessage(message);
	}
	
	@Override
	public void setLoginUin(String uin)
	{
		this.UID = uin;
	}


	@Override
	public void initSDK(String args) {
		// Runs on the main thread, so it needs initSDK(PPHandler) to have been called before this
		// task executes.
		runOnMainThread(new WydMainRunnable(args) {
			@Override
			public void run() {
				if(null == m_handler)
					Log.e("initSDK", "null == m_handler");
				m_handler.initSDK(this.m_args);
			}
		});	
	}

	@Override
	public void others(String args) {
		return;
	}

	@Override
	public void isLogin(String args) {
		
	}
}
