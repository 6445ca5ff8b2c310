package com.ibm.utilities.httpclient;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

/**
 * Factory to generate ignore cookie spec.
 */
public class IgnoreCookieSpecFactory implements CookieSpecFactory {

	/**
	 * Return a new IgnoreCookieSpec.
	 */
	public CookieSpec newInstance(HttpParams params) {
		// Each call gets its own instance; the spec holds no fields.
		return new IgnoreCookieSpec();
	}
}
