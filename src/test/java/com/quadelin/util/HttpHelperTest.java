/*
 * Tests HttpHelper against a local JDK HttpServer on an ephemeral port, and checks its
 * query-string lookup. Each request goes through get, which turns the asynchronous callback into
 * one queued string so each outcome can be compared as text.
 */
package com.quadelin.util;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	
	/**
	 * Blocks up to 20 seconds for the first callback; a null result, meaning no callback came,
	 * fails the comparison.
	 */
	private static String get(String url) throws Exception {
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		HttpHelper.http_get(url, new HttpHelper.HttpCallback() {
			public void onResponse(String response) {
				answers.add("ok:" + response);
			}
			public void onFail(int code, String message) {
				answers.add(code + ":" + message);
			}
		});
		return answers.poll(20, TimeUnit.SECONDS);
	}
	
	@Test
	public void httpGetAnswersTheCallback() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = "a=1\nb=2\n".getBytes("UTF-8");
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().add("Location", "::");
			}
			int status = path.equals("/ok") ? 200 : path.equals("/moved") ? 302 : 404;
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The expected text has no final newline, though the server sends one.
			assertEquals("ok:a=1\nb=2", get(base + "/ok"));
			assertEquals("404:http response not ok", get(base + "/missing"));
			// Only the code prefix is compared, so the message text after it may vary.
			assertEquals("-1:", get(base + "/moved").substring(0, 3));
		} finally {
			server.stop(0);
		}
		// The server is stopped here, so nothing answers and the failure code expected is -2.
		assertEquals("-2:", get(base + "/ok").substring(0, 3));
	}
	
	@Test
	public void getQueryStringRawFindsTheKey() {
		// The expected 7 shows that "id" must not match inside "uid".
		assertEquals("7", HttpHelper.getQueryStringRaw("?uid=3&id=7&x=1", "id", "none"));
		assertEquals("3", HttpHelper.getQueryStringRaw("uid=3&id=7", "uid", "none"));
		assertEquals("none", HttpHelper.getQueryStringRaw("uid=3", "id", "none"));
	}
}
