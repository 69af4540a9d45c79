/*
 * Checks that three WeChat entry activities, each a WechatHandlerActivity, behave alike. A
 * get-message request starts SplashActivity and registers the activity with BlocWXEntryActivity. A
 * show-message request with app-extend media toasts its ext info and hands the intent to Bloc,
 * while other media show no toast. Destroying the activity clears Bloc's reference.
 */
package com.tencent.tmgp.taldenia.wxapi;

import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_EXT_INFO;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_MEDIA;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_REQUEST;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.MEDIA_APP_EXTEND;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.REQUEST_GET_MESSAGE;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.REQUEST_SHOW_MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.zenbevio.wydsdk.SplashActivity;

import org.jar.bloc.third.wxapi.BlocWXEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testsupport.AppTest;

public class WXEntryActivityTest extends AppTest {
    @Test
    public void entryActivitiesAnswerWeChatAndHandTheLifecycleToBloc() {
        for (Class<? extends WechatHandlerActivity> entry : Arrays.asList(
                com.prinotro.taldenia.yxgames.wxapi.WXEntryActivity.class,
                com.taldenia.sb1.iosyy.wxapi.WXEntryActivity.class,
                WXEntryActivity.class)) {
            // Resets the toast count so the later check counts only this activity's toasts.
            ShadowToast.reset();
            ActivityController<? extends WechatHandlerActivity> controller =
                    Robolectric.buildActivity(entry, new Intent().putExtra(EXTRA_REQUEST, REQUEST_GET_MESSAGE)).setup();
            WechatHandlerActivity activity = controller.get();
            assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertSame(activity, BlocWXEntryActivity.activity);

            Intent show = new Intent().putExtra(EXTRA_REQUEST, REQUEST_SHOW_MESSAGE)
                    .putExtra(EXTRA_MEDIA, MEDIA_APP_EXTEND).putExtra(EXTRA_EXT_INFO, "room=7");
            // Delivers the request to the activity that is already running.
            controller.newIntent(show);
            assertEquals("room=7", ShadowToast.getTextOfLatestToast());
            assertSame(show, BlocWXEntryActivity.intent);

            // "text" is not app-extend media, so no toast is shown and the count stays at the one
            // from the earlier request.
            controller.newIntent(new Intent().putExtra(EXTRA_REQUEST, REQUEST_SHOW_MESSAGE).putExtra(EXTRA_MEDIA, "text"));
            assertEquals(1, ShadowToast.shownToastCount());

            // Ending the lifecycle clears Bloc's static activity, so the next entry class starts
            // without it.
            controller.pause().stop().destroy();
            assertNull(BlocWXEntryActivity.activity);
        }
    }
}
