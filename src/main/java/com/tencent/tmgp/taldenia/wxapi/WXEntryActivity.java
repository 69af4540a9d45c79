/*
 * The same WeChat callback handler as the class of that name under the other package. WeChat
 * requests arrive through the ShareSDK WechatHandlerActivity base class. Lifecycle calls go on to
 * BlocWXEntryActivity once the base class has run, each in its own try block, so a thrown
 * exception is printed instead of closing the activity.
 */
package com.tencent.tmgp.taldenia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.jar.bloc.third.wxapi.BlocWXEntryActivity;

public class WXEntryActivity extends WechatHandlerActivity {
      
        @Override
        public void onGetMessageFromWXReq(WXMediaMessage msg) {  
            // A non-null request just relaunches this package's launcher activity and ignores what
            // the message holds.
            if (msg != null) {  
                Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());  
                startActivity(iLaunchMyself);  
            }  
        }  
      
        @Override
        public void onShowMessageFromWXReq(WXMediaMessage msg) {  
            // The instanceof check guards the cast; only an app-extend object's extInfo is
            // toasted.
            if (msg != null && msg.mediaObject != null  
                    && (msg.mediaObject instanceof WXAppExtendObject)) {  
                WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;  
                Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();  
            }
        }  
        	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		try {
                BlocWXEntryActivity.onCreate(this);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
        @Override
        protected void onNewIntent(Intent intent)
        {
        	super.onNewIntent(intent);
            try {
                BlocWXEntryActivity.onNewIntent(this, intent);
            } catch (Exception e) {
                e.printStackTrace();		
			}
        }
        
    	@Override
    	protected void onDestroy() {
    		super.onDestroy();
    		try {
                BlocWXEntryActivity.onDestroy(this);
            } catch (Exception e) {
                e.printStackTrace();		
			}
    	}
    }
