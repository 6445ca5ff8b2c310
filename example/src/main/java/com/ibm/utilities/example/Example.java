package com.ibm.utilities.example;

import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.ibm.utilities.collections.sets.Sets;
import com.ibm.utilities.httpclient.HttpExecutor;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.digest.Digests;
import com.ibm.utilities.streams.util.Utils;
import com.ibm.utilities.streams.xml.ResettableEscapeXmlWriter;

/**
 * Calls the library as a caller would: a GET through HttpExecutor against the URL given as the argument,
 * then an unmodifiable set, an XML escape and a SHA-256 digest.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		HttpResponse response = HttpExecutor.getInstance().execute(new HttpGet(args[0]));
		System.out.println(response.getStatusLine());
		System.out.println(EntityUtils.toString(response.getEntity()));
		System.out.println(Sets.unmodifiableSet("b", "a", "c"));
		System.out.println(ResettableEscapeXmlWriter.escape(new StringWriter(), "Tom & Jerry's"));
		StringWriter sha256 = new StringWriter();
		ResettableOutputStream<StringWriter> digest = Digests.createOutputStream(Utils.<StringWriter>leafWriter(), Digests.METHOD.SHA256);
		digest.reset(sha256);
		digest.write("hello".getBytes("UTF-8"));
		digest.close();
		System.out.println(sha256);
	}
}
