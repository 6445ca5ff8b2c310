/*
 * Runs HttpExecutor and NoAuthHttpExecutor against an in-process HttpServer on loopback. Its
 * handlers echo the request headers, redirect with a cookie, hang until the class is torn down,
 * and trickle a body out slowly. The tests check that auth headers arrive URL-encoded, that none
 * are sent when auth is off, that a timeout reaches the retry handler, that cookies are never
 * returned, and that killHungConnections aborts only connections held past their time to kill.
 * Handlers record headers in a shared static field that the tests then read.
 */
package com.ibm.utilities.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpExecutorTest {

	/**
	 * Zero retries, and no retry of requests already sent, so each failure surfaces at once.
	 */
	private static final HttpRequestRetryHandler NO_RETRY = new DefaultHttpRequestRetryHandler(0, false);
	/**
	 * Released in stopServer, so /hang handler threads can return at teardown.
	 */
	private static final CountDownLatch stop = new CountDownLatch(1);
	private static HttpServer server;
	private static String base;
	/**
	 * Written on a server pool thread and read on the test thread, hence volatile.
	 */
	private static volatile Headers received;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 picks a free port; base is built from the real port once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps a blocked /hang handler from stalling the other handlers.
		server.setExecutor(Executors.newCachedThreadPool());
		// Records the request headers and answers "ok" with a cookie.
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				received = ex.getRequestHeaders();
				ex.getResponseHeaders().add("Set-Cookie", "session=1; Path=/");
				reply(ex, 200, "ok");
			}
		});
		// Sets a cookie, then redirects to /echo; when /echo records no Cookie header, the cookie
		// was not sent back.
		server.createContext("/redirect", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().add("Set-Cookie", "session=1; Path=/");
				ex.getResponseHeaders().add("Location", base + "/echo");
				reply(ex, 302, "");
			}
		});
		// Never answers, so the client must give up on its socket timeout.
		server.createContext("/hang", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					stop.await();
				} catch (InterruptedException e) {
				}
			}
		});
		// Sends a 10-byte body one byte every 100 ms, so no read waits long.
		server.createContext("/trickle", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Declares a 10-byte length up front, so the body is complete only after about a
				// second.
				ex.sendResponseHeaders(200, 10);
				OutputStream out = ex.getResponseBody();
				try {
					for (int i = 0; i < 10; i++) {
						out.write('0' + i);
						out.flush();
						Thread.sleep(100);
					}
					out.close();
				} catch (Exception e) {
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		stop.countDown();
		server.stop(0);
	}

	/**
	 * In this server API a length of 0 selects chunked encoding, which is what the empty 302 body
	 * gets; close() ends the exchange.
	 */
	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@Test
	public void authHeadersAndEntitlementsArrive() throws Exception {
		// A non-ASCII letter, a space and '&' show the values arrive UTF-8 URL-encoded: ë becomes
		// %C3%AB, the space becomes + and & becomes %26. finally clears the properties so later
		// tests see none.
		System.setProperty("ldap_username", "Zoë Doe");
		System.setProperty("ldap_orgname", "R&D");
		try {
			HttpResponse response = HttpExecutor.getInstance().execute(new HttpGet(base + "/echo"), "admin");
			assertEquals("ok", EntityUtils.toString(response.getEntity()));
			assertEquals("Zo%C3%AB+Doe", received.getFirst("ldap_username"));
			assertEquals("R%26D", received.getFirst("ldap_orgname"));
			assertEquals("admin", received.getFirst("entitlements"));
		} finally {
			System.clearProperty("ldap_username");
			System.clearProperty("ldap_orgname");
		}
	}

	@Test
	public void withoutAuthNoHeadersArrive() throws Exception {
		System.setProperty("ldap_username", "someone");
		try {
			// false turns auth off: neither the ldap header nor the entitlements passed here may
			// reach the server.
			HttpResponse response = HttpExecutor.getInstance().execute(new HttpGet(base + "/echo"), false, NO_RETRY,
					2000, 1000, "admin");
			assertEquals("ok", EntityUtils.toString(response.getEntity()));
			assertNull(received.getFirst("ldap_username"));
			assertNull(received.getFirst("entitlements"));

			response = NoAuthHttpExecutor.getInstance().execute(new HttpGet(base + "/echo"), NO_RETRY, 2000, 1000);
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("ok", EntityUtils.toString(response.getEntity()));
			assertNull(received.getFirst("ldap_username"));
		} finally {
			System.clearProperty("ldap_username");
		}
	}

	@Test
	public void silentServerTimesOutThroughRetryHandler() throws Exception {
		final AtomicInteger retries = new AtomicInteger();
		HttpRequestRetryHandler counting = new HttpRequestRetryHandler() {
			public boolean retryRequest(IOException e, int executionCount, HttpContext context) {
				retries.incrementAndGet();
				return false;
			}
		};
		long start = System.currentTimeMillis();
		try {
			// Socket timeout is 500 ms. The counting handler must be asked exactly once and refuse
			// a retry, and the elapsed time must fall between 450 and 2000 ms.
			HttpExecutor.getInstance().execute(new HttpGet(base + "/hang"), true, counting, 500, 1000);
			fail("no timeout");
		} catch (IOException expected) {
		}
		long elapsed = System.currentTimeMillis() - start;
		assertTrue("elapsed " + elapsed, elapsed >= 450 && elapsed < 2000);
		assertEquals(1, retries.get());
	}

	@Test
	public void cookiesAreNeverSentBack() throws Exception {
		HttpResponse response = NoAuthHttpExecutor.getInstance().execute(new HttpGet(base + "/redirect"), NO_RETRY,
				2000, 1000);
		assertEquals("ok", EntityUtils.toString(response.getEntity()));
		assertNull(received.getFirst("Cookie"));
	}

	@Test
	public void killsOnlyConnectionsHeldPastTheirTime() throws Exception {
		// A thread-safe list, as abort records may be logged off the test thread; each one is
		// expected to yield one record.
		final List<LogRecord> aborts = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				aborts.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger(KillableClientConnectionManager.class.getName());
		log.addHandler(handler);
		try {
			NoAuthHttpExecutor executor = NoAuthHttpExecutor.getInstance();
			// The first response is fully consumed, which frees its connection. The second stays
			// open on /trickle past its 300 ms time to kill, so after the 400 ms sleep only it is
			// aborted and reading it must fail.
			EntityUtils.consume(executor.execute(new HttpGet(base + "/echo"), NO_RETRY, 300, 1000).getEntity());
			HttpResponse held = executor.execute(new HttpGet(base + "/trickle"), NO_RETRY, 300, 1000);
			Thread.sleep(400);
			KillableClientConnectionManager.killHungConnections();
			assertEquals(1, aborts.size());
			try {
				EntityUtils.toString(held.getEntity());
				fail("held connection not aborted");
			} catch (IOException expected) {
			}
		} finally {
			// Removes the handler so the shared logger does not keep it for later tests.
			log.removeHandler(handler);
		}
	}
}
