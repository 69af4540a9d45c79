/*
 * Checks app start-up. The application has set up AppsFlyer and registered the lifecycle manager's
 * delegates. The splash screen opens the game activity after a delay and finishes, but when
 * brought to the front it only finishes.
 */
package com.zenbevio.wydsdk;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.fendedor.unity.localnotification.LocalNotificationActivity;
import com.privelix.androidFun.AndroidFuntion;
import com.privelix.application.delegate.AppLifecycleManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

	@Test
	public void applicationStartsTrackingAndDelegatesThenSplashOpensGame() throws Exception {
		// DraderaApplication ran for this test: AppsFlyer has the manifest's key, and the
		// lifecycle manager (reset after every test) holds lifecycle.properties' delegates.
		assertEquals("local-dev-key", AppsFlyerLib.getInstance().devKey);
		assertTrue(AppsFlyerLib.getInstance().tracking);
		// Read by reflection and compared as a set of classes, so order and duplicates do not
		// matter.
		List<Object> delegates = ReflectionHelpers.getField(AppLifecycleManager.Instance(), "activityDelegates");
		HashSet<Class<?>> classes = new HashSet<>();
		for (Object delegate : delegates) {
			classes.add(delegate.getClass());
		}
		assertEquals(new HashSet<>(Arrays.asList(LocalNotificationActivity.class, AndroidFuntion.class)), classes);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Real time passes before the check, because the splash starts the game activity only
		// after a delay.
		Thread.sleep(1500);
		assertEquals(FxUnityPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashBroughtToFrontOnlyFinishes() throws Exception {
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// The splash is already finishing right after setup; the wait shows it starts nothing
		// later either.
		assertTrue(splash.isFinishing());
		Thread.sleep(1500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
