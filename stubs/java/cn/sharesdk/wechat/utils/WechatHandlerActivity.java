/*
 * Stand-in for ShareSDK's WeChat handler activity (WeChat can't be had). The request WeChat sends
 * comes as plain intent extras: EXTRA_REQUEST (REQUEST_GET_MESSAGE or REQUEST_SHOW_MESSAGE),
 * EXTRA_MEDIA (MEDIA_APP_EXTEND, or any other media type, which carries no media object here)
 * and EXTRA_EXT_INFO. Each request, at create or at a new intent, goes to onGetMessageFromWXReq
 * or onShowMessageFromWXReq with the message built from it.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wx_request";
    public static final String EXTRA_MEDIA = "wx_media";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";
    public static final String REQUEST_GET_MESSAGE = "getMessage";
    public static final String REQUEST_SHOW_MESSAGE = "showMessage";
    public static final String MEDIA_APP_EXTEND = "appExtend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleRequest(intent);
    }

    private void handleRequest(Intent intent) {
        String request = intent == null ? null : intent.getStringExtra(EXTRA_REQUEST);
        if (request == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        if (MEDIA_APP_EXTEND.equals(intent.getStringExtra(EXTRA_MEDIA))) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        if (REQUEST_GET_MESSAGE.equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if (REQUEST_SHOW_MESSAGE.equals(request)) {
            onShowMessageFromWXReq(msg);
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
