/*
 * Hosts the Unity player and connects it to an SDK plugin class that is loaded by reflection from
 * a configured class name. During onCreate, invokeSdkOnCreate reads SDK.conf from assets through
 * SdkUtils, records the SDK config and class name, calls each entry's delegate activityOnCreate,
 * and may switch on exit delegation. Unity then calls initPlugin to build the plugin instance, and
 * the other bridge methods invoke the plugin's public methods by name. Those methods need
 * initPlugin to have run first: while m_sdk is null, each call throws a NullPointerException,
 * which is caught and printed. Every lifecycle override forwards to WydDelegateManager exactly
 * once, before or after the super call as RunBeforeSuperUtil decides.
 */
package com.zenbevio.wydsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.privelix.util.RunBeforeSuperUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

@SuppressWarnings("rawtypes")
public class GameActivity extends UnityPlayerActivity 
{
	static final String tag = "GameActivity"; 
	/**
	 * Set by initPlugin; all the reflective calls look their methods up on this class.
	 */
	Class m_sdk = null;                  // SDK插件类
	Constructor m_ct = null;
	Object m_instance = null;    
	String m_gameobjectname = null; 
	/**
	 * JSON text of the last SDKConfig entry that invokeSdkOnCreate read; initPlugin(String) only
	 * checks whether it is empty.
	 */
	String m_strSdkConfig = null;
	/**
	 * Dotted class name from the last entry that had SDKName; initPlugin(String) loads this class.
	 */
	String m_strSDKName = null;
	
    //定义Dialog监听器 
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
        // The positive button finishes this activity; the negative button and any other value do
        // nothing.
        public void onClick(DialogInterface dialog, int which) { 
            switch (which) { 
            case DialogInterface.BUTTON_POSITIVE: 
                //确定按钮的事件 
            	finish(); 
                break; 
            case DialogInterface.BUTTON_NEGATIVE: 
                //取消按钮的事件
                break; 
            default: 
                break; 
            } 
        } 
    };
	//////////提供unity调用的接口//////////////
	
	static public boolean m_bHasOnExitDelegate = false; 
	

	//unity调用java接口，该函数会使用UnitySendMessage返回结果
	public void unitycallback(String strMethodName, String strParam) 
	{
		Log.e(tag, "unitycallback methodName = " + strMethodName + " resultJson = " + strParam);

		// A WydExtenderBase plugin handles the result itself; for any other plugin, or for none,
		// the result goes to the Unity object stored by initPlugin.
		if(m_instance != null && m_instance instanceof WydExtenderBase)
		{
			((WydExtenderBase) m_instance).unitycallback(strMethodName, strParam);
		}
		else
		{
			UnityPlayer.UnitySendMessage(m_gameobjectname, strMethodName, strParam);
		}
	}

	// 注释：根据传入的插件类名创建插件实例，并设置gameobject名
	public void initPlugin(String sdkname, String gameobjectname) {
		Log.v(tag, "initPlugin className = " + sdkname+",gameobjectname = " +gameobjectname);

		// 设置sdk gameobject 名称
		m_gameobjectname = gameobjectname;
		// 将/替换为.
		sdkname = sdkname.replace("/", ".");
		// 通过反射的构造函数创建实例
		try {
			m_sdk = Class.forName(sdkname);
			// The plugin needs a public constructor that takes a long; reflection unboxes the
			// Integer 1 and widens it to 1L. Any failure is only printed, so the caller gets no
			// error back.
			m_instance = m_sdk.getConstructor(long.class).newInstance(1);
			// 设置了gameobjectname就不再使用unitysendmessage而是使用对象的成员函数处理
			if (m_instance instanceof WydExtenderBase) 
			{
				((WydExtenderBase) m_instance).setGameobjectname(gameobjectname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注释：根据SDK.conf中配置的SDKName创建插件实例
	public void initPlugin(String gameobjectname) 
	{
		Log.d(tag, "initPlugin gameobjectname = "+gameobjectname);
		// 设置sdk gameobject 名称

		m_gameobjectname = gameobjectname;
		// This check only logs; execution still goes on to load m_strSDKName.
		if ((m_strSdkConfig == null) || (m_strSdkConfig.length() == 0)) 
		{
			Log.e("NULLEXCEPTION", "sdkname is null");
		}

		try {

			// m_strSDKName is set only in onCreate, so this overload works only after SDK.conf
			// supplied an SDKName. With no name, forName throws, and the exception is caught and
			// printed.
			m_sdk = Class.forName(m_strSDKName);
			m_instance = m_sdk.getConstructor(long.class).newInstance(1);
			if (m_instance instanceof WydExtenderBase) 
			{
				((WydExtenderBase) m_instance).setGameobjectname(gameobjectname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注释：接口访问，只有一个字符串参数，接口调用：无返回值
	public void interfaceAccess(String funcname, String strParam)
	{
		Log.d(tag, "interfaceAccess methodName = " + funcname+",arg = " +strParam);
		try {
			// Finds a public method, inherited ones included, that takes exactly one String; a
			// missing method or an exception thrown inside it is only printed.
			m_sdk.getMethod(funcname, String.class).invoke(m_instance, strParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注释：函数访问，只有一个字符串参数，函数调用：返回值String
	public String extraInterfaceAccessRetString(String funcname, String strParam)
	{
		Log.d(tag, "extraInterfaceAccessRetString methodName = " + funcname+",arg = " +strParam);
		String sRet = null;
		try {
			// Returns null if the lookup or the call fails, or if the method returns something
			// that is not a String, because the failed cast is caught as well.
			sRet = (String) m_sdk.getMethod(funcname, String.class).invoke(m_instance, strParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	}

	// 注释：获取用户信息
	public String getLoginUin(String funcname)
	{
		Log.d(tag, "getLoginUin methodName = " + funcname);
		String sRet = null;
		try {
			// Calls a method with no arguments and turns any return type into text with toString.
			// A null return throws, is caught, and leaves sRet as null.
			sRet = m_sdk.getMethod(funcname).invoke(m_instance).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("getLoginUin:sRet", "" + sRet);
		return sRet;
	}

	// 注释：设置，用户信息
	public void setLoginUin(String funcname, String strParam)
	{
		Log.d(tag, "setLoginUin methodName" + funcname+",arg = " +strParam);
		try {
			m_sdk.getMethod(funcname, String.class).invoke(m_instance, strParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注释：返回键，有退出代理时交给代理处理
	public void backKeyPress(String strParam)
	{
		Log.d(tag, "backKeyPress arg = " + strParam);
		// The flag is static and becomes true only in invokeSdkOnCreate when an entry sets onExit
		// to "true". Otherwise a back press only logs.
		if (m_bHasOnExitDelegate) {
			WydDelegateManager.onOthers("onExit", new Activity[]{this});
		} else {
			Log.e("m_bHasOnExitDelegate", "false");
		}
	}
	
	 public boolean GetSDKExit()
     {
          return true;
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.e(tag, "onCreate");
		super.onCreate(savedInstanceState);

		// The activity is registered before invokeSdkOnCreate, so it is already set when the
		// delegate's activityOnCreate runs.
		WydExtenderBase.setActivity(this);

		invokeSdkOnCreate(savedInstanceState);
    }

	@Override
    protected void onStart() {
    	// The same pattern repeats in each lifecycle method below: if the util returns true, the
    	// delegate manager runs before super, otherwise after it, so it runs once either way.
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onStart");
		Log.e(tag, "onStart before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onStart();
		}
		super.onStart();
		if (!retVal) {
			WydDelegateManager.onStart();
		}
		
	}
	@Override
    protected void onResume() {
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onResume");
		Log.e(tag, "onResume before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onResume();
		}
		super.onResume();
		if (!retVal) {
			WydDelegateManager.onResume();
		}
		
		
	}
	@Override
    protected void onPause() {
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onPause");
		Log.e(tag, "onPause before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onPause();
		}
		super.onPause();
		if (!retVal) {
			WydDelegateManager.onPause();
		}
		
	}
	@Override
    protected void onStop() {
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onStop");
		Log.e(tag, "onStop before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onStop();
		}
		super.onStop();
		if (!retVal) {
			WydDelegateManager.onStop();
		}
		
	}
	@Override
    protected void onDestroy() {
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onDestroy");
		Log.e(tag, "onDestroy before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onDestroy();
		}
		super.onDestroy();
		if (!retVal) {
			WydDelegateManager.onDestroy();
		}
		
	}
	
	 @Override    
	 protected void onRestart() {    
		boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onRestart");
		Log.e(tag, "onRestart before super : " +retVal);
		if (retVal) {
			WydDelegateManager.onRestart();
		}
		super.onRestart();    
		if (!retVal) {
			WydDelegateManager.onRestart();
		}
		 
	}    
	
     @Override
    protected void onSaveInstanceState(Bundle outState) {
		
		boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onSaveInstanceState");
		Log.e(tag, "onSaveInstanceState before super : " +retVal);
		if (retVal) {
			// The Bundle is passed inside an Object array to the generic onOthers dispatch.
			// Delegates share the same outState with the framework, before or after it writes.
			WydDelegateManager.onOthers("onSaveInstanceState", new Object[]{outState});
		}
		super.onSaveInstanceState(outState);
		if (!retVal) {
			WydDelegateManager.onOthers("onSaveInstanceState", new Object[]{outState});
		}

	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onActivityResult");
		Log.e(tag, "onActivityResult after super : " +retVal);
		if (retVal) {
			WydDelegateManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (!retVal) {
			WydDelegateManager.onActivityResult(requestCode, resultCode, data);
		}
		
    	
    }
    
    @Override
    protected void onNewIntent(Intent intent){
		
		boolean retVal = RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onNewIntent");
		Log.e(tag, "onNewIntent after super : " + retVal);
		if (retVal) {
			WydDelegateManager.onNewIntent(intent);
		}
		super.onNewIntent(intent);
		if (!retVal) {
			WydDelegateManager.onNewIntent(intent);
		}
		
    }
    
    // 读取assets中的SDK.conf，记录SDK配置并调用代理类的activityOnCreate
    private void invokeSdkOnCreate(Bundle savedInstanceState){
    	Log.e(tag,"invokeSdkOnCreate");
		// A missing, unreadable or empty SDK.conf skips every setup step, leaving the SDK name
		// null and exit delegation off.
		String confile = SdkUtils.getResFileContent("SDK.conf", this);
		if (confile != null && confile.length() != 0) {
			JSONObject json;
			// Any exception in this block ends the loop: entries already handled keep their
			// effects, and later entries are never reached.
			try {
				json = new JSONObject(confile);
				final JSONArray jsSdkArray = json.getJSONArray("SDKConfig");
				// Each entry runs its own delegate, but the stored config and SDK name end up as
				// the last values seen. For example, if entries A and B both have SDKName,
				// m_strSDKName ends up as B's name.
				for (int i = 0; jsSdkArray != null && jsSdkArray.length() > 0 && i < jsSdkArray.length(); i++)
				{
					final JSONObject jsSdkConfig = jsSdkArray.getJSONObject(i);
					// 在管理类里面实现一次SDKName赋值，后面直接使用成员
					Log.e("jsSdkConfig", jsSdkConfig.toString());
					
					String sConfig = jsSdkConfig.toString();
					m_strSdkConfig = sConfig;
					if (jsSdkConfig.has("SDKName")) 
					{
						m_strSDKName = jsSdkConfig.getString("SDKName").replace("/", ".");
					}
					if (jsSdkConfig.has("SDKchannelId")) {
						jsSdkConfig.getString("SDKchannelId");
					}
					if (jsSdkConfig.has("SDKOtherConfig")) 
					{
						JSONObject SDKOtherConfig = jsSdkConfig.getJSONObject("SDKOtherConfig");
						if (SDKOtherConfig.has("WydDelegate")) 
						{
							String sdlpath = SDKOtherConfig.getString("WydDelegate").replace("/", ".");
							Class<?> sdl = Class.forName(sdlpath);
							Method activityOnCreate = sdl.getMethod("activityOnCreate", Bundle.class, Activity.class,String.class);
							// activityOnCreate has to be static, because the receiver passed is
							// the Class object, which is ignored only for static methods. It
							// receives this entry's raw JSON text.
							activityOnCreate.invoke(sdl, savedInstanceState,this,sConfig);
						}
						if (SDKOtherConfig.has("onExit")) 
						{
							String sExit = SDKOtherConfig.getString("onExit");
							// The match is exact and case-sensitive, so "True" or a boolean-typed
							// value that is not the string "true" leaves the flag unchanged.
							if (sExit.equals("true"))
							{
								Log.e("sExit", sExit);
								m_bHasOnExitDelegate = true;
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
		}

    }
    
}
