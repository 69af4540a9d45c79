/*
 * Receives WeChat requests through the ShareSDK handler base class and forwards onCreate,
 * onNewIntent and onDestroy to BlocWXEntryActivity, each wrapped so that an exception there is
 * printed instead of ending the activity.
 */
package com.taldenia.sb1.iosyy.wxapi;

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
        if(msg!=null){
            // Any non-null message relaunches the app through its launch intent, whatever the
            // message contains.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only WXAppExtendObject payloads are handled; their extInfo string is shown as a short
        // toast.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the Bloc hook then receives the same activity, as in
        // onNewIntent and onDestroy below.
        super.onCreate(savedInstanceState);
        try {
            BlocWXEntryActivity.onCreate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            BlocWXEntryActivity.onNewIntent(this,intent);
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
