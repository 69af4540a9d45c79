/*
 * Sends a UTF-8 request body by HTTP POST on a new background thread and reports the outcome
 * through a DraderaHttpCallback. doPost first resolves the WebView user agent on the caller's
 * thread. The worker then opens the connection and writes params. A 200 response is decoded whole
 * into a string for onSuccess; anything else calls onError with the status code or exception
 * message and shows a toast. Callbacks run on the worker thread, not the UI thread, and the
 * finally block disconnects any opened connection.
 */
package dradera.sdk.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import dradera.sdk.callback.DraderaHttpCallback;
import dradera.sdk.util.DraderaUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DraderaHttpRequest {

	private static String sUserAgent;
	private static Dialog sDialog;

	public static void doPost(final Activity activity, final String url,
			final String params, final DraderaHttpCallback callback) {

		// Runs before the thread starts, so the WebView is built on the caller's thread.
		getUserAgent(activity);
		
		new Thread(){
			@Override
			public void run() {
				HttpURLConnection httpURLConnection = null;
				try {
					URL dataUrl = new URL(url);
					Log.d("XCC", "url = " + url);
					Log.d("XCC", "params = " + params);

					httpURLConnection = (HttpURLConnection) dataUrl
							.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true);
					httpURLConnection.getOutputStream().write(
							params.getBytes("UTF-8"));

					final int responseCode = httpURLConnection.getResponseCode();
					// Only 200 counts as success; any other code, including other 2xx codes, goes
					// to onError.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						final String data = changeInputStream(httpURLConnection.getInputStream(), "UTF-8");
						callback.onSuccess(data);
					} else {
						final String error = String.format("Error http code:%d", responseCode);
						DraderaUtil.showToast(activity, error);
						callback.onError(error);
					}

				} catch (Exception e) {
					Log.d("XCC", " e=" + e);
					e.printStackTrace();
					DraderaUtil.showToast(activity, "网络连接失败，请检查你的网络!");
					callback.onError(String.format("%s", e.getMessage()));
				} finally {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		}.start();
	}

	private static String getUserAgent(Context context) {
		if (sUserAgent == null) {
			WebView webView = new WebView(context);
			webView.layout(0, 0, 0, 0);
			WebSettings settings = webView.getSettings();
			sUserAgent = settings.getUserAgentString();
		}
		return sUserAgent;
	}

	private static String changeInputStream(InputStream inputStream,
			String encode) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		String result = "";
		// Collects all chunks before decoding, so a multi-byte UTF-8 character split across two
		// 1024-byte reads is still decoded whole.
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		result = new String(bos.toByteArray(), encode);
		inputStream.close();
		return result;
	}

}
