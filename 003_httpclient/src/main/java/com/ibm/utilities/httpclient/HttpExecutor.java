package com.ibm.utilities.httpclient;

import filters.auth.methods.InternalS2S;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Executes HTTP requests. Enriches requests with the authentication headers
 * required in calls between S2S services.
 * 
 * Retries requests with the given retry handler and times out if no response
 * is received in a certain time.
 * 
 * @see NoAuthHttpExecutor client class that calls to non-s2s (i.e. external)
 *      systems
 */
public class HttpExecutor extends NoAuthHttpExecutor{
	Logger LOG = Logger.getLogger(HttpExecutor.class.getName());
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static volatile HttpExecutor instance = new HttpExecutor();

	/**
	 * Obtain an instance of this class
	 * 
	 * @return the singleton
	 */
	public static HttpExecutor getInstance() {
		return instance;
	}

	/**
	 * Private constructor, enforces a singleton
	 */
	private HttpExecutor() {
		// prevent instantiation by all but this
	}

	/**
	 * Executes the request with default configuration
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		// Defaults resolve through the overloads as: auth headers on, no retries, 60000 ms
		// timeout, 5000 ms connect timeout, no entitlements.
		return execute(request, true);
	}

	/**
	 *  wrapper to allow passing of entitlements to execute each request
	 */
	public HttpResponse execute(HttpUriRequest request, String entitlements)
			throws ClientProtocolException, IOException {
		// Same defaults as the other overloads: no retries, 60000 ms response timeout and 5000 ms
		// connect timeout.
		return execute(request, true, new DefaultHttpRequestRetryHandler(0, false), 60000, 5000, entitlements);
	}

	/**
	 * Executes the request with default configuration
	 * 
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request,
			HttpRequestRetryHandler hrrh) throws ClientProtocolException,
			IOException {
		return execute(request, true, hrrh);
	}

	/**
	 * Executes the request with default configuration
	 * 
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders) throws ClientProtocolException,
			IOException {
		return execute(request, addAuthenticationHeaders,
				new DefaultHttpRequestRetryHandler(0, false));
	}

	/**
	 * Executes the request with default configuration
	 * 
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders, long timeout)
			throws ClientProtocolException, IOException {
		return execute(request, addAuthenticationHeaders,
				new DefaultHttpRequestRetryHandler(0, false), timeout);
	}

	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders, long timeout, int connecttimeout)
			throws ClientProtocolException, IOException {
		return execute(request, addAuthenticationHeaders,
				new DefaultHttpRequestRetryHandler(0, false), timeout, connecttimeout);
	}

	/**
	 * Executes the request with default configuration
	 * 
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders, HttpRequestRetryHandler hrrh)
			throws ClientProtocolException, IOException {
		return execute(request, addAuthenticationHeaders, hrrh, 60000);
	}

	/**
	 * Executes the request with default configuration
	 * 
	 * @see execute
	 */
	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders, HttpRequestRetryHandler hrrh,
			long timeout) throws ClientProtocolException, IOException {
		return execute(request, addAuthenticationHeaders, hrrh, timeout, 5000);
	}

	/**
	 * Executes the request.
	 * 
	 * @param request:
	 *            the request to execute
	 * @param addAuthenticationHeaders,:
	 *            if you'd like common auth headers added to each request set
	 *            this to true.
	 * @param timeout,
	 *            amount of time to wait for a response, usually around 1min
	 * @param hrrh,
	 *            request retry handler, the given retry handler should retry
	 *            well.
	 * @return the response to the request
	 */
	public HttpResponse execute(HttpUriRequest request,
			boolean addAuthenticationHeaders, HttpRequestRetryHandler hrrh,
			long timeout, int connecttimeout) 
					throws ClientProtocolException, IOException {
		// A null entitlements value means no entitlements header is added.
		return execute(request, addAuthenticationHeaders, hrrh, timeout, connecttimeout, null);
	}
	
	/**
	 * Executes the request.
	 * 
	 * @param request:
	 *            the request to execute
	 * @param addAuthenticationHeaders,:
	 *            if you'd like common auth headers added to each request set
	 *            this to true.
	 * @param timeout,
	 *            amount of time to wait for a response, usually around 1min
	 * @param hrrh,
	 *            request retry handler, the given retry handler should retry
	 *            well.
	 * @return the response to the request
	 */
	public HttpResponse execute(HttpUriRequest request, 
			boolean addAuthenticationHeaders, HttpRequestRetryHandler hrrh,
			long timeout, int connecttimeout, String entitlements) 
					throws ClientProtocolException, IOException {
		long startTime = System.currentTimeMillis();
		try {
			if (addAuthenticationHeaders) {
				Map<String, String> headers = InternalS2S.getAuthHeaders();
				for (String key : headers.keySet()) {
					String value = null;
					// Only these two header values are percent-encoded as UTF-8; all others pass
					// through unchanged. The null check is needed because URLEncoder.encode throws
					// on null, so a null value for these keys is added as-is.
					if((key.equals("ldap_orgname") || key.equals("ldap_username"))  && headers.get(key) != null) {
						value = URLEncoder.encode(headers.get(key), "UTF-8");
					} else {
						value = headers.get(key);
					}
					// addHeader appends rather than replaces, so executing the same request object
					// twice sends every auth header twice.
					request.addHeader(key, value);
				}
				// Entitlements are sent only when auth headers are added; with
				// addAuthenticationHeaders false they are dropped without notice.
				if (entitlements != null) {
					request.addHeader("entitlements", entitlements);
				}
			}
			return super.execute(request, hrrh, timeout, connecttimeout);
		} catch (IOException e) {
			// Elapsed time covers header setup and every attempt by the retry handler.
			// ClientProtocolException is an IOException, so it is logged here too before being
			// rethrown unchanged.
			LOG.warning("com.ibm.utilities.httpclient.HttpExecutor.execute(): Got exception after " + (System.currentTimeMillis() - startTime) + " miliseconds " + e.getMessage());
			throw e;
		}
	}
}
