/*
 * Runs HTTP GET requests on a background thread and reports the outcome through a callback, and
 * pulls a raw parameter value out of a query string. Each http_get call starts its own thread and
 * runs the callback on that thread. A 200 response delivers the body; any other status delivers
 * that status code; protocol and I/O errors deliver -1 and -2 with the exception message.
 */
package com.quadelin.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
	
	private final static String TAG = "HttpHelper";
	
	/**
	 * Returns at once with no handle, so the callback is the only way to learn the result.
	 */
	public static void http_get(final String url, final HttpCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				try {
					HttpResponse response = httpclient.execute(httpget);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i(TAG, "\u7487\u950b\u7730\u93c8\u5d85\u59df\u9363\u3127\ue06c\u93b4\u612c\u59db");
						BufferedReader in = new BufferedReader( 
								new InputStreamReader(response.getEntity().getContent()) );
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String separator = "";
						// readLine strips line breaks; "\n" is put back between lines, none at the end.
						while ((line = in.readLine()) != null) {
							sb.append(separator);
							sb.append(line);
							separator = "\n";
						}
						in.close();
						String result = sb.toString();
						
						Log.d(TAG, result);
						callback.onResponse(result);
					} else {
						Log.i(TAG, "\u7487\u950b\u7730\u93c8\u5d85\u59df\u9363\u3127\ue06c\u6fb6\u8fab\u89e6:" + response.getStatusLine().getStatusCode());
						// Every status except 200 lands here, including other 2xx codes such as
						// 204.
						callback.onFail(response.getStatusLine().getStatusCode(), "http response not ok");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					callback.onFail(-1, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					callback.onFail(-2, e.getMessage());
				} finally {
					// This runs in finally, so the client's connections are released after
					// success, a failed status or an exception.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	public static String getQueryStringRaw(String src, String key, String default_value) {
		String result = default_value;
		// A match counts only at the start of src or right after "&" or "?", so key "id" does not
		// match inside "uid="; the first such occurrence is used; the value is not URL-decoded.
		int begin = src.indexOf(key + "=");
		while (begin > 0 && "&?".indexOf(src.charAt(begin - 1)) == -1) {
			begin = src.indexOf(key + "=", begin + 1);
		}
		if (-1 != begin) {
			// For src "a=1&id=7" and key "id", begin is 4, then 7; no "&" follows, so end is 8 and
			// the result is "7".
			begin = begin + key.length() + 1;
			int end = src.indexOf("&", begin);
			if (-1 == end) {
				end = src.length();
			}
			result = src.substring(begin, end);
		}
		return result;
	}
	
	/**
	 * The shown code calls at most one of these per request.
	 */
	public static interface HttpCallback {
		public void onResponse(String response);
		public void onFail(int code, String message);
	}
}
