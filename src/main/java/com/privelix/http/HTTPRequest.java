/*
 * Sends a blocking form-encoded POST and reads the whole response body into a UTF-8 string. Names
 * and values are URL-encoded as UTF-8 and joined with '=' and '&'. For example, the pairs (a, "x
 * y") and (b, "1&2") give a=x+y&b=1%262. It blocks the caller, so on Android it must run off the
 * main thread.
 */
package com.privelix.http;

import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HTTPRequest {

	/**
	 * Posts params as a form and answers the reply body, or null when the request fails.
	 */
	public String postData(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair param : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 5 s, and each read may then wait up to 10 s.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// getInputStream throws when the server answers an error status such as 500, so that
			// case also ends in the catch and yields null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("HTTPRequest", "postData " + url + " failed: " + e);
			return null;
		}
	}
}
