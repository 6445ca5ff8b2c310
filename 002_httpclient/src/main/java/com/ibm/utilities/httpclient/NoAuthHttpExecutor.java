package com.ibm.utilities.httpclient;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Executes HTTP requests without any authentication headers, for calls to
 * non-s2s (i.e. external) systems.
 * 
 * Retries requests with the given retry handler, times out if no response
 * is received in a certain time, kills connections held longer than that
 * and ignores cookies.
 * 
 * @see HttpExecutor client class that adds the S2S authentication headers
 */
public class NoAuthHttpExecutor {
	private static final Logger LOG = Logger.getLogger(NoAuthHttpExecutor.class.getName());

	private static final KillableClientConnectionManagerFactory CONNECTION_MANAGER_FACTORY = new KillableClientConnectionManagerFactory();

	private static volatile NoAuthHttpExecutor instance = new NoAuthHttpExecutor();

	/**
	 * Obtain an instance of this class
	 * 
	 * @return the singleton
	 */
	public static NoAuthHttpExecutor getInstance() {
		return instance;
	}

	/**
	 * Protected constructor, for the singleton and subclasses
	 */
	protected NoAuthHttpExecutor() {
	}

	/**
	 * Executes the request with a new client.
	 * 
	 * @param request:
	 *            the request to execute
	 * @param hrrh,
	 *            request retry handler of the client
	 * @param timeout,
	 *            amount of time to wait for a response, and to hold a
	 *            connection before it is killed
	 * @param connecttimeout,
	 *            amount of time to wait for a connection
	 * @return the response to the request
	 */
	public HttpResponse execute(HttpUriRequest request,
			HttpRequestRetryHandler hrrh, long timeout, int connecttimeout)
			throws ClientProtocolException, IOException {
		LOG.fine("Executing " + request.getRequestLine());
		HttpParams params = new BasicHttpParams();
		DefaultHttpClient.setDefaultHttpParams(params);
		HttpConnectionParams.setSoTimeout(params, (int) timeout);
		HttpConnectionParams.setConnectionTimeout(params, connecttimeout);
		String cookiePolicy = new IgnoreCookieSpec().toString();
		HttpClientParams.setCookiePolicy(params, cookiePolicy);
		KillableClientConnectionManager manager = (KillableClientConnectionManager) CONNECTION_MANAGER_FACTORY
				.newInstance(params, SchemeRegistryFactory.createDefault());
		manager.setTimeToKill(timeout);
		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		client.getCookieSpecs().register(cookiePolicy, new IgnoreCookieSpecFactory());
		client.setHttpRequestRetryHandler(hrrh);
		return client.execute(request);
	}
}
