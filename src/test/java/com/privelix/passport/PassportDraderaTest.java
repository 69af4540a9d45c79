/*
 * Drives the Dradera passport plug-in end to end through FxUnityPlayerActivity's initPlugin and
 * interfaceAccess, with the Dradera URLs pointed at a local DraderaServer. Each answer is read
 * from UnityPlayer.messages as JSON with ReturnType and ResultMessage. The Facebook sign-in and
 * the billing purchase are answered by returning activity results on the shadow activity. Some
 * calls reach the server from worker threads, so waitFor alternates sleeping with idling the main
 * looper. Static state is reset after each test so the next plug-in starts fresh: the Prefix, and
 * WydDelegateManager's two delegate sets.
 */
package com.privelix.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.privelix.passport.impl.WYDAccount_Dradera;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dradera.sdk.conf.DraderaUrl;
import host.DraderaServer;
import testsupport.AppTest;
import wyd.adapter.WydDelegateManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Unity drives Passport_Dradera through the game activity; the Dradera server runs locally. */
public class PassportDraderaTest extends AppTest {
	DraderaServer server;
	FxUnityPlayerActivity activity;

	@Before
	public void startPassport() {
		server = DraderaServer.start(0);
		// Points DraderaUrl at this server; one test later replaces the Facebook login URL alone.
		server.useForDraderaUrls();
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		// Unity's object name "Obj" becomes the first field of every message the plug-in sends
		// back.
		activity.initPlugin("com/privelix/passport/impl/Passport_Dradera", "Obj");
		// The plug-in posts its work to the main looper, so each step is followed by an idle.
		idle();
		// The "dr_" prefix given here is what a successful login must report as prefix.
		activity.interfaceAccess("initSDK", "{\"SDKOtherConfig\":{\"Prefix\":\"dr_\"}}");
		idle();
	}

	@After
	public void stopPassport() {
		// The server is null when a test has already stopped it.
		if (server != null) {
			server.stop();
		}
		// Prefix is static, so without this reset it would carry into the next test.
		WYDAccount_Dradera.Prefix = "";
		// Cleared by reflection so that delegate sets filled during this test do not carry into
		// the next.
		ReflectionHelpers.setStaticField(WydDelegateManager.class, "m_delegateSet", null);
		ReflectionHelpers.setStaticField(WydDelegateManager.class, "m_othersDelegateSet", null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds; the server is called from worker threads. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 200 × 50 ms (about 10 s); the assertion fails the test if the condition never
		// held.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	/** Answers the Facebook sign-in activity that login started. */
	void signIn() {
		// Login must have started the Facebook login activity for a result, and answering it with
		// fbUser() lets the flow continue.
		ShadowActivity.IntentForResult fb = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, fb.intent.getAction());
		shadowOf(activity).receiveResult(fb.intent, Activity.RESULT_OK, fbUser());
	}

	@Test
	public void loginSendsServerUidAndConfiguredPrefixToUnity() throws Exception {
		activity.interfaceAccess("login", "");
		idle();
		signIn();
		waitFor(() -> !UnityPlayer.messages.isEmpty());

		String[] msg = UnityPlayer.messages.get(0);
		assertEquals("Obj", msg[0]);
		assertEquals("login", msg[1]);
		JSONObject json = new JSONObject(msg[2]);
		assertEquals("LoginSuccess", json.getString("ReturnType"));
		JSONObject result = new JSONObject(json.getString("ResultMessage"));
		assertEquals("dr_", result.getString("prefix"));
		// The uid comes from the server, so any value other than "0" shows the login reached it,
		// and getLoginUin must then agree.
		assertNotEquals("0", result.getString("uid"));
		assertEquals(result.getString("uid"), activity.getLoginUin("getLoginUin"));
	}

	/** Logs in, answers the sign-in, and returns the LoginFailed result Unity gets. */
	JSONObject failedLogin(int resultCode, Intent data) throws Exception {
		// Cleared so that messages.get(0) is this login's answer.
		UnityPlayer.messages.clear();
		activity.interfaceAccess("login", "");
		idle();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
		waitFor(() -> !UnityPlayer.messages.isEmpty());
		JSONObject json = new JSONObject(UnityPlayer.messages.get(0)[2]);
		assertEquals("LoginFailed", json.getString("ReturnType"));
		// A failed login must leave the login uin empty.
		assertEquals("", activity.getLoginUin("getLoginUin"));
		return new JSONObject(json.getString("ResultMessage"));
	}

	static Intent fbUser() {
		return new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "fb-token");
	}

	@Test
	public void loginWithoutServerIsToastedAndSentToUnityAsFailed() throws Exception {
		// With no server the login request cannot connect, which must give code -100 and show a
		// toast.
		server.stop();
		server = null;
		assertEquals(-100, failedLogin(Activity.RESULT_OK, fbUser()).getInt("code"));
		assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
	}

	@Test
	public void cancelledOrFailedSignInIsSentToUnityAsFailed() throws Exception {
		// RESULT_CANCELED gives msg "cancel"; an error extra in an OK result is passed through as
		// msg.
		assertEquals("cancel", failedLogin(Activity.RESULT_CANCELED, null).getString("msg"));
		assertEquals("denied", failedLogin(Activity.RESULT_OK, new Intent().putExtra("error", "denied")).getString("msg"));
	}

	@Test
	public void serverErrorStatusIsSentToUnityAsFailed() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", x -> { x.sendResponseHeaders(503, -1); x.close(); });
		failing.start();
		// Only the Facebook login URL is redirected, to a server that answers every request with
		// 503 and no body, so msg must read "Error http code:503".
		DraderaUrl.URL_FACE_BOOK_LOGIN = "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/user/login_fb";
		try {
			assertEquals("Error http code:503", failedLogin(Activity.RESULT_OK, fbUser()).getString("msg"));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void logoutSendsLogoutSuccess() throws Exception {
		activity.interfaceAccess("logout", "");
		// Logout answers without waiting on a worker thread, so one idle is enough before reading
		// the message.
		idle();

		String[] msg = UnityPlayer.messages.get(0);
		assertEquals("logout", msg[1]);
		assertEquals("LogoutSuccess", new JSONObject(msg[2]).getString("ReturnType"));
	}

	@Test
	public void accountOthersTracksRevenueInUsdAndOtherEvents() {
		List<Object[]> events = AppsFlyerLib.getInstance().events;
		events.clear();
		// Three calls: a revenue event, a named event and an empty object. Only the first two
		// produce events: af_purchase with 4.99f in USD, then "test" carrying EventType.
		activity.interfaceAccess("accountOthers", "{\"EventType\":\"Track Revenue\",\"amounts\":\"4.99\"}");
		activity.interfaceAccess("accountOthers", "{\"EventType\":\"level_up\"}");
		activity.interfaceAccess("accountOthers", "{}");
		idle();

		assertEquals(2, events.size());
		assertEquals("af_purchase", events.get(0)[0]);
		assertEquals(4.99f, ((Map<?, ?>) events.get(0)[1]).get("af_revenue"));
		assertEquals("USD", ((Map<?, ?>) events.get(0)[1]).get("af_currency"));
		assertEquals("test", events.get(1)[0]);
		assertEquals("level_up", ((Map<?, ?>) events.get(1)[1]).get("EventType"));
	}

	@Test
	public void startPurchaseCreatesOrderThenBillingAnswersUnpaid() throws Exception {
		// Every field is sent as a string, even amount and roleLevel.
		activity.interfaceAccess("startPurchase", "{\"productId\":\"gem_100\",\"playerName\":\"Gems\",\"amount\":\"4.99\","
				+ "\"orderid\":\"g-1\",\"serverId\":\"3\",\"serverName\":\"S3\",\"roleId\":\"r9\",\"roleName\":\"Hero\",\"roleLevel\":\"35\"}");
		// The order is created on a worker thread before billing starts, so the test waits for the
		// purchase activity.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, store.intent.getAction());
		assertEquals("gem_100", store.intent.getStringExtra("sku"));
		// the server's trade_no rides along, so the signed order was accepted
		assertTrue(store.intent.getStringExtra("developerPayload").startsWith("DR"));
		// An OK result with an empty Intent carries no purchase data, so the plug-in must log the
		// failure under WYDDradera and send nothing to Unity.
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
		idle();

		assertTrue(logged("WYDDradera", "bundle=充值失败"));
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
