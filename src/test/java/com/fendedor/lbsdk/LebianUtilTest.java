/*
 * Checks that LebianUtil.queryUpdate answers Unity even while the main looper is never run. With a
 * test activity set as Unity's current activity, the query must end in one message to
 * UnityPlayerMessgeReceiver.OnLebianQueryUpdate carrying LebianSdk.NO_UPDATE.
 */
package com.fendedor.lbsdk;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import com.galtenor.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class LebianUtilTest extends AppTest {
    /** The main looper stays paused: the answer arrives only through the worker thread's own looper. */
    @Test
    public void queryUpdateSendsTheResultToUnityFromTheWorkerThread() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        LebianUtil.queryUpdate("official");
        // Polls for up to about 10 s (200 × 50 ms) without idling the main looper.
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Cleared before the assertion, so a failure does not leave the activity set for later
        // tests.
        UnityPlayer.currentActivity = null;
        assertArrayEquals(new String[]{"UnityPlayerMessgeReceiver", "OnLebianQueryUpdate", String.valueOf(LebianSdk.NO_UPDATE)},
                UnityPlayer.messages.get(0));
    }
}
