package com.ibm.utilities.example;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.ibm.utilities.httpclient.HttpExecutor;

/**
 * Calls the library as a caller would: a GET through HttpExecutor against the URL given as the argument.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		HttpResponse response = HttpExecutor.getInstance().execute(new HttpGet(args[0]));
		System.out.println(response.getStatusLine());
		System.out.println(EntityUtils.toString(response.getEntity()));
	}
}
