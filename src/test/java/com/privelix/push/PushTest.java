/*
 * Checks that a push "register" call reaches a provider plug-in and that the provider's answer
 * comes back to Unity as a message. Push_Example wraps ExampleProvider in a PushHandler when the
 * SDK starts. The test creates the plugin by class name, drains the main looper, sends "register"
 * through interfaceAccess, drains it again, and then looks for the message in
 * UnityPlayer.messages.
 */
package com.privelix.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.privelix.delegate.IPushDelegate;
import com.privelix.handler.push.PushHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import testsupport.AppTest;
import wyd.adapter.WydExtenderBase;

public class PushTest extends AppTest {
	/** An example provider plug-in, as a channel brings one. */
	public static class Push_Example extends ASynPush {
		public Push_Example(long handler) {
			super(handler);
		}

		@Override
		public void initSDK() {
			initSDK(new PushHandler(new ExampleProvider()));
		}
	}

	static class ExampleProvider implements IWYDPush {
		private IPushDelegate delegate;
		public void setPushDelegate(IPushDelegate pushDelegate) { delegate = pushDelegate; }
		/**
		 * Answers at once through the delegate, so setPushDelegate must have run first; "player1"
		 * gives "token-for-player1", the token the test expects.
		 */
		public void register(String what) { delegate.onRegisterResult("token-for-" + what); }
		public void unregister(String what) { }
		public void setTag(String what) { }
		public void deleteTag(String what) { }
		public void others(String what) { }
		public Context getContext() { return null; }
		public String getVersion() { return "1"; }
		public String getToken() { return null; }
		public void initSDK(String json) { }
	}

	@Test
	public void registerReachesProviderAndItsResultReachesUnity() {
		WydExtenderBase.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		WydExtenderBase push = (WydExtenderBase) WydExtenderBase.initPlugin(Push_Example.class.getName(), "PushObject");
		// Runs every task queued on the main looper, so work posted while the plugin starts is
		// done before "register" is sent.
		shadowOf(Looper.getMainLooper()).idle();
		push.interfaceAccess("register", "player1");
		shadowOf(Looper.getMainLooper()).idle();
		// The message holds the game object name passed to initPlugin, the method name, and the
		// provider's token, in that order.
		String[] expected = {"PushObject", "register", "token-for-player1"};
		assertTrue(UnityPlayer.messages.stream().anyMatch(m -> Arrays.equals(expected, m)));
	}
}
