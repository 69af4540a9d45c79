/*
 * Runs a JDK HttpServer on a free loopback port that records each request body and answers by its
 * shape. A body containing "serialno=" counts as a poll and gets pollReplies; any other post gets
 * serialReply. verify runs one RunRequestThread to its end and returns what its ValidationCallback
 * received. reach runs HttpURLReachable and also checks that it opened a new dialog and dismissed
 * it. The tests cover a successful poll, the error codes, the timeout after ten polls, and an open
 * and a closed port.
 */
package com.privelix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.AppTest;
import wyd.adapter.WydExtenderBase;

/** RunRequestThread and HttpURLReachable against a local verification server. */
public class HttpHelpersTest extends AppTest {
	private HttpServer server;
	/**
	 * Thread-safe list, because the server's handler thread adds to it while the test thread reads
	 * it.
	 */
	private final List<String> posts = new CopyOnWriteArrayList<>();
	/** Reply to the first post, and to the polls (the last one repeats); null answers 500. */
	private volatile String serialReply;
	private volatile String[] pollReplies = {"{\"state\":0}"};
	private volatile String result;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			posts.add(body);
			// The first post is the serial request, so the n-th poll sees posts.size() = n + 1 and
			// takes entry n - 1, capped at the last entry. With two replies, the first poll (size
			// 2) gets entry 0 and the second (size 3) gets entry 1, as does every later poll.
			String reply = body.contains("serialno=")
					? pollReplies[Math.min(posts.size() - 2, pollReplies.length - 1)] : serialReply;
			if (reply == null) {
				// A length of -1 sends the 500 with no body.
				exchange.sendResponseHeaders(500, -1);
			} else {
				byte[] bytes = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}

	private String verify() throws Exception {
		result = null;
		posts.clear();
		RunRequestThread thread = new RunRequestThread();
		// The '&' in the token checks that it is URL-encoded (tok%261) in the first post.
		thread.setData(obj -> result = obj, url(), "7", "uid1", "tok&1");
		thread.start();
		// The generous join limit covers a verification that times out after about 20 s.
		thread.join(40000);
		// Idling the main looper lets any callback posted there run before result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void verificationPollsUntilStateOneAndHandsOnMessage() throws Exception {
		serialReply = "{\"serialno\":\"S1\"}";
		pollReplies = new String[] {"{\"state\":0}", "{\"state\":1,\"message\":\"ok-uid1\"}"};
		assertEquals("ok-uid1", verify());
		// Trace: the serial post, a poll answered with state 0, and a poll answered with state 1
		// make three posts.
		assertEquals("channelid=7&data=uid1&data=tok%261", posts.get(0));
		assertEquals("channelid=7&serialno=S1", posts.get(1));
		assertEquals(3, posts.size());
	}

	@Test
	public void verificationErrors() throws Exception {
		serialReply = "{\"error\":1}";
		// An error field in the first reply gives ERROR_NOT_TOKEN; a 500 with no body gives
		// ERROR_NOT_VERIFY.
		assertEquals(RunRequestThread.ERROR_NOT_TOKEN, verify());
		serialReply = null;
		assertEquals(RunRequestThread.ERROR_NOT_VERIFY, verify());
	}

	/** Slow by the code's timing: ten polls, 2 s apart (about 20 s), answered and then unanswered. */
	@Test
	public void neverVerifiedTimesOut() throws Exception {
		serialReply = "{\"serialno\":\"S2\"}";
		assertEquals(RunRequestThread.ERROR_TIME_OUT, verify());
		// One serial post plus ten polls make 11.
		assertEquals(11, posts.size());
		// Polls answered with 500 still count toward the ten and end in the same timeout.
		pollReplies = new String[] {null};
		assertEquals(RunRequestThread.ERROR_TIME_OUT, verify());
		assertEquals(11, posts.size());
	}

	private String reach(String url) throws Exception {
		result = null;
		HttpURLReachable reachable = new HttpURLReachable(new IReachableCallback() {
			public void onSuccessCallback(String[] args) {
				result = String.join(",", args);
			}

			public void onFailedCallback() {
				result = "failed";
			}
		}, new String[] {"a", "b"}, url);
		// Drained first, so that any dialog shown earlier becomes "before" and the new one can be
		// told apart.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog before = ShadowDialog.getLatestDialog();
		reachable.start();
		// Up to 1000 × 20 ms, idling the main looper each time so the callback and the dismissal
		// can run.
		for (int i = 0; result == null && i < 1000; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertFalse(dialog.isShowing());
		return result;
	}

	@Test
	public void reachableCallsBackAndClosesItsDialog() throws Exception {
		WydExtenderBase.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("a,b", reach(url()));
		int closedPort;
		// The socket is bound and then closed, which leaves a port with no listener, so the
		// request cannot connect.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("failed", reach("http://127.0.0.1:" + closedPort + "/"));
	}
}
