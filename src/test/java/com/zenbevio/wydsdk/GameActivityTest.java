/*
 * Robolectric tests of FxUnityPlayerActivity and the wyd plugin layer. They check that creating
 * the activity reads the SDK name and starts its delegates, that each lifecycle call reaches
 * registered delegates once (before or after super, as RunBeforeSuperUtil lists it) and that Unity
 * bridge calls reach the loaded plugin and come back as UnityPlayer messages. Delegates go into
 * WydDelegateManager's static sets before the activity is built. Work posted to the main looper
 * runs only when idle() drains it, so delegate steps are checked after an idle.
 */
package com.zenbevio.wydsdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.privelix.util.RunBeforeSuperUtil;
import com.unity3d.player.UnityPlayer;
import com.valtano.localnotification.NotifyService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dradera.sdk.bean.DraderaBean;
import testsupport.AppTest;
import wyd.adapter.IOthersDelegate;
import wyd.adapter.WydDelegateBase;
import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;
import wyd.thirdparty.WydAdapterSample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameActivityTest extends AppTest {

	/** Records each step, and for lifecycle steps whether super had run yet (Activity.mCalled). */
	static class Recorder implements WydDelegateBase, IOthersDelegate {
		/**
		 * Step names in call order, lifecycle ones suffixed " before" or " after"; each test
		 * compares the whole list against an expected one.
		 */
		final List<String> steps = new ArrayList<>();

		void step(String name) {
			// mCalled is the Activity flag that super's lifecycle method sets, so reading false
			// during a delegate call means the delegate ran ahead of super. For example, a
			// delegate onPause run before super.onPause records "onPause before".
			boolean superRan = ReflectionHelpers.getField(WydExtenderBase.getActivity(), "mCalled");
			steps.add(name + (superRan ? " after" : " before"));
		}
		public void onCreate() { steps.add("onCreate"); }
		public void onStart() { step("onStart"); }
		public void onResume() { step("onResume"); }
		public void onPause() { step("onPause"); }
		public void onStop() { step("onStop"); }
		public void onRestart() { step("onRestart"); }
		public void onDestroy() { step("onDestroy"); }
		public void onFinish() { steps.add("onFinish"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { steps.add("onActivityResult " + requestCode); }
		public void onNewIntent(Intent intent) { steps.add("onNewIntent"); }
		/**
		 * Records the method name and the simple class name of the first argument, so a Bundle
		 * gives "onSaveInstanceState Bundle". A call with no arguments or a null first argument
		 * would throw here.
		 */
		public void onOthers(String methodName, Object[] args) { steps.add(methodName + " " + args[0].getClass().getSimpleName()); }
	}

	@After
	public void resetStatics() {
		GameActivity.m_bHasOnExitDelegate = false;
		ReflectionHelpers.setStaticField(WydDelegateManager.class, "m_delegateSet", null);
		ReflectionHelpers.setStaticField(WydDelegateManager.class, "m_othersDelegateSet", null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createReadsSdkConfAndStartsDelegates() {
		// Zeroed first so that the 101 checked below can only come from this activity's create.
		DraderaBean.gameID = 0;
		Recorder others = new Recorder();
		WydDelegateManager.addOthersDelegate(others);
		FxUnityPlayerActivity activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();

		assertEquals("com.privelix.passport.impl.Passport_Dradera", activity.m_strSDKName);
		assertEquals(101, DraderaBean.gameID); // Delegate_Dradera.activityOnCreate -> DraderaPlatform.init
		// lifecycle.properties' LocalNotificationActivity was created and started the notify service
		assertEquals(NotifyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// The exit call reaches the others delegate through the main looper, so it shows only
		// after idle().
		activity.backKeyPress("");
		idle();
		assertEquals(Arrays.asList("onExit FxUnityPlayerActivity"), others.steps);
		// With the flag cleared, a second back press must add no step, which leaves the one
		// recorded exit.
		GameActivity.m_bHasOnExitDelegate = false;
		activity.backKeyPress("");
		idle();
		assertEquals(1, others.steps.size());
	}

	@Test
	public void lifecycleReachesDelegatesOnceBeforeOrAfterSuper() {
		Recorder recorder = new Recorder();
		WydDelegateManager.addDelegate(recorder);
		WydDelegateManager.addOthersDelegate(recorder);
		ActivityController<FxUnityPlayerActivity> controller = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
		controller.newIntent(new Intent()).pause().saveInstanceState(new Bundle()).stop().restart();
		controller.get().onActivityResult(7, 0, null);
		// Lets the Recorder's onDestroy step read false until super.onDestroy runs, instead of the
		// true left by the earlier calls.
		ReflectionHelpers.setField(controller.get(), "mCalled", false); // as Android does before onDestroy
		controller.destroy();
		idle();

		assertTrue(RunBeforeSuperUtil.getIsMethodRunBeforeSuper("onPause"));
		assertFalse(RunBeforeSuperUtil.getIsMethodRunBeforeSuper("notListed"));
		List<String> expected = new ArrayList<>();
		// onStart appears twice because restart() starts the activity again after onRestart.
		for (String step : new String[]{"onStart", "onResume", "onNewIntent", "onPause", "onSaveInstanceState", "onStop", "onRestart", "onStart", "onActivityResult", "onDestroy"}) {
			boolean before = RunBeforeSuperUtil.getIsMethodRunBeforeSuper(step);
			// onNewIntent and onActivityResult get no before/after suffix because Recorder records
			// them directly. The latter carries its request code, giving "onActivityResult 7".
			expected.add(step.equals("onNewIntent") ? step : step.equals("onActivityResult") ? step + " 7"
					: step.equals("onSaveInstanceState") ? step + " Bundle" : step + (before ? " before" : " after"));
		}
		// onSaveInstanceState reaches onOthers through the main thread, after the steps that follow it
		expected.remove("onSaveInstanceState Bundle");
		expected.add("onSaveInstanceState Bundle");
		assertEquals(expected, recorder.steps);
	}

	@Test
	public void bridgeForwardsUnityCallsToThePlugin() {
		FxUnityPlayerActivity activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();

		// The one-argument form loads the class named by m_strSDKName and sends its callbacks to
		// the given game object.
		activity.initPlugin("PassportObject"); // SDK.conf's SDKName
		assertEquals(activity.m_strSDKName, activity.m_instance.getClass().getName());
		activity.unitycallback("LoginSuccess", "{}");
		assertArrayEquals(new String[]{"PassportObject", "LoginSuccess", "{}"}, UnityPlayer.messages.get(0));

		activity.initPlugin("wyd/thirdparty/WydAdapterSample", "Sample");
		activity.interfaceAccess("jniCallTest", "hi");
		assertArrayEquals(new String[]{"Sample", "jniCallTest", "this is call back params"}, UnityPlayer.messages.get(1));
		assertEquals("This is a message sended to lua directlly", activity.extraInterfaceAccessRetString("testStringReturn", "hi"));
		assertEquals("1.0.0", activity.getLoginUin("getVersion"));
		activity.setLoginUin("setGameobjectname", "Other");
		activity.unitycallback("m", "p");
		assertArrayEquals(new String[]{"Other", "m", "p"}, UnityPlayer.messages.get(2));

		activity.interfaceAccess("noSuchMethod", "hi"); // only logged
		assertNull(activity.extraInterfaceAccessRetString("noSuchMethod", "hi"));
		assertEquals(3, UnityPlayer.messages.size());
	}

	@Test
	public void pluginStaticsLoadOnlyWydExtenderBaseClasses() {
		// Only classes that extend WydExtenderBase count, so String reads as absent and initPlugin
		// gives null for it.
		assertTrue(WydExtenderBase.isClassExist("wyd/thirdparty/WydAdapterSample"));
		assertFalse(WydExtenderBase.isClassExist("java/lang/String"));
		assertFalse(WydExtenderBase.isClassExist("no/such/Plugin"));
		assertNull(WydExtenderBase.initPlugin("java/lang/String", "obj"));

		WydAdapterSample sample = (WydAdapterSample) WydExtenderBase.initPlugin("wyd/thirdparty/WydAdapterSample", "obj");
		sample.jniCallTest("hi");
		assertArrayEquals(new String[]{"obj", "jniCallTest", "this is call back params"}, UnityPlayer.messages.get(0));
	}
}
