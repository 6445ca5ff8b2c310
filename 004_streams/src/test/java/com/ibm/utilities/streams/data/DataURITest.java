/*
 * Tests the stream that reads a data: URI from a string, reports its content type, and yields its
 * base64 payload as bytes. One instance is reused across resets, and a refused URI must leave it
 * closed so that reads fail.
 */
package com.ibm.utilities.streams.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.streams.util.ResettableStringReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.ParseException;

import org.junit.Test;

public class DataURITest {
	/**
	 * JUnit 4 creates a new test-class instance for each test method, so this stream is shared
	 * only within one test.
	 */
	private final ResettableDataURIInputStream<String> in = new ResettableDataURIInputStream<>(new ResettableStringReader());

	private byte[] readAll() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void base64URIGivesTypeAndBytes() throws IOException {
		in.reset("data:text/plain;charset=utf-8;base64,aGVsbG8=");
		assertEquals("text/plain; charset=utf-8", in.getContentType().toString());
		assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), readAll());
		in.close();
		// reused for a URL-encoded header with no MIME type
		in.reset("data:%3Bbase64,aGk=");
		// %3B is a URL-encoded semicolon. With no MIME type given, the default text/plain;
		// charset=US-ASCII is reported.
		assertEquals("text/plain; charset=US-ASCII", in.getContentType().toString());
		assertArrayEquals("hi".getBytes(StandardCharsets.US_ASCII), readAll());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void withoutBase64IsUnsupported() throws IOException {
		in.reset("data:text/plain,hello");
	}

	@Test
	public void malformedHeaderOrNoPrefixLeavesItClosed() throws IOException {
		try {
			// text has no subtype, so parsing the header fails, and the IOException carries the
			// javax.mail ParseException as its cause.
			in.reset("data:text;base64,aGk=");
			fail();
		} catch (IOException e) {
			assertTrue(e.getCause() instanceof ParseException);
		}
		for (String uri : new String[] {"http:x", "data:text/plain;base64", "data:text;base64,aGk=", "data:text/plain,hi"}) {
			// after a good URI, whose open state must not outlive a refused one
			in.reset("data:;base64,aGk=");
			try {
				in.reset(uri);
			} catch (IOException | UnsupportedOperationException e) {
				// malformed header or no base64 flag
			}
			// Right after a good URI, a refused reset still leaves the stream closed, and read
			// then throws EOFException instead of returning -1.
			assertFalse(in.isOpen());
			try {
				in.read();
				fail(uri);
			} catch (EOFException e) {
				// closed
			}
		}
	}
}
