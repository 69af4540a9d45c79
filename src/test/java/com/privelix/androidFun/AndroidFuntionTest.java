/*
 * Checks AndroidFuntion's static helpers on a real FxUnityPlayerActivity built by Robolectric.
 * Building the activity is what makes it UnityPlayer.currentActivity, which the first test
 * asserts. The helpers cover the locale and version strings, the device id value, and permission
 * checks. Permission requests are answered through onRequestPermissionsResult and must reach Unity
 * as "true" or "false" text.
 */
package com.privelix.androidFun;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import testsupport.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AndroidFuntionTest extends AppTest {
	FxUnityPlayerActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
	}

	/** The text of the next message to Unity, which AndroidFuntion sends from its own thread. */
	static String nextAnswer(String fun) throws InterruptedException {
		// Waits up to about 5 s (500 × 10 ms). If nothing arrives, remove(0) throws and the test
		// fails.
		for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++)
			Thread.sleep(10);
		String[] m = UnityPlayer.messages.remove(0);
		// The first two fields are the object and method name that were given to getPermission.
		assertEquals("Permissions", m[0]);
		assertEquals(fun, m[1]);
		return m[2];
	}

	@Test
	public void systemInfoAndDeviceId() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(Locale.getDefault().toString(), AndroidFuntion.getSystemLanguage());
		assertEquals("35", AndroidFuntion.getAndroidSystemVersion());

		// With this id set, getDeviceId must give the fixed 32-character value below; with no id,
		// it must give null.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("af2d48f2495881aed1737bb21017f9b6", AndroidFuntion.getDeviceId());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertNull(AndroidFuntion.getDeviceId());
	}

	@Test
	public void permissionCheckAndRequestAnswerUnity() throws Exception {
		// The shadow application decides what a permission check answers, and the results come
		// back as the strings "true" and "false".
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		assertEquals("true", AndroidFuntion.getHavePermission(Manifest.permission.READ_PHONE_STATE));
		assertEquals("false", AndroidFuntion.getHavePermission(Manifest.permission.CAMERA));

		String camera = Manifest.permission.CAMERA;
		AndroidFuntion.getPermission("Permissions", "OnCamera", camera);
		assertArrayEquals(new String[]{camera}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// The request code is chosen inside AndroidFuntion, so it is read back here to answer the
		// same request.
		int code = shadowOf(activity).getLastRequestedPermission().requestCode;
		activity.onRequestPermissionsResult(code, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("true", nextAnswer("OnCamera"));

		// Answering the same code again with a denial gives "false", so every result is forwarded,
		// not only the first.
		activity.onRequestPermissionsResult(code, new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("false", nextAnswer("OnCamera"));

		// a grant of some other permission is no answer for the one asked for
		activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("false", nextAnswer("OnCamera"));
	}
}
