package com.ibm.utilities.httpclient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;

/**
 * This class ignores cookies completely, in that they do not remain with the HttpClient and are not sent with 
 * requests made to the server. 
 */
public class IgnoreCookieSpec implements CookieSpec 
{
	
	/**
	 * Return empty list.
	 */
	public List<Header> formatCookies(List<Cookie> list) {
		// An empty list means no Cookie header is ever added to a request.
		return new ArrayList<Header> ();
	}

	/**
	 * Returns 0.
	 */
	public int getVersion() {
		return 0;
	}

	/**
	 * Returns null.
	 */
	public Header getVersionHeader() {
		return null;
	}

	/**
	 * Returns false.
	 */
	public boolean match(Cookie cookie, CookieOrigin cookieorigin) {
		// No stored cookie is ever selected for a request.
		return false;
	}

	/**
	 * Returns empty list.
	 */
	public List<Cookie> parse(Header header, CookieOrigin cookieorigin) throws MalformedCookieException {
		// Set-Cookie headers yield no cookies, so nothing is stored with the client.
		return new ArrayList<Cookie>();
	}

	/**
	 * Does nothing.
	 */
	public void validate(Cookie cookie, CookieOrigin cookieorigin) throws MalformedCookieException {
		// Do nothing.
	}

	public String toString(){
		// This name is what the spec reports for itself.
		return "ignore";
	}
}
