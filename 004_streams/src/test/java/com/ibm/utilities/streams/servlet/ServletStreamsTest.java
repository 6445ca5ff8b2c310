/*
 * Tests a byte stream that decodes into a Writer using a charset that can be set for each element,
 * and an input stream over a byte array.
 */
package com.ibm.utilities.streams.servlet;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.util.ResettableByteArrayInputStream;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ServletStreamsTest {
	/**
	 * The UTF-8 encoding of é. ISO-8859-1 reads these two bytes as two characters, Ã and ©.
	 */
	private static final byte[] E_ACUTE = {(byte) 0xC3, (byte) 0xA9};

	@Test
	public void charsetOutputStreamDecodesWithTheCharsetSet() throws IOException {
		ResettableServletCharsetOutputStream<StringWriter> out =
			new ResettableServletCharsetOutputStream<>(Utils.<StringWriter>leafWriter(), StandardCharsets.ISO_8859_1);
		StringWriter result = new StringWriter();
		out.reset(result);
		out.write(E_ACUTE);
		out.close();
		assertEquals("\u00C3\u00A9", result.toString());
		// the next element starts at the default again unless a charset is set
		for (boolean utf8 : new boolean[] {true, false}) {
			result = new StringWriter();
			out.reset(result);
			if (utf8) {
				// setCharset returns the charset it replaces, which here is still the default from
				// the previous element.
				assertEquals(StandardCharsets.ISO_8859_1, out.setCharset(StandardCharsets.UTF_8));
			}
			// é arrives split across two writes and must still decode as one character under
			// UTF-8.
			out.write(E_ACUTE[0]);
			out.write(E_ACUTE, 1, 1);
			out.close();
			// The false pass shows that UTF-8 from the pass before did not carry over.
			assertEquals(utf8 ? "\u00E9" : "\u00C3\u00A9", result.toString());
		}
	}

	@Test
	public void inputStreamReadsBytesAsUnsigned() throws IOException {
		ResettableServletInputStream<byte[]> in = new ResettableServletInputStream<>(new ResettableByteArrayInputStream());
		in.reset(new byte[] {(byte) 0xFF, 1});
		// 0xFF comes back as 255, not -1, so it cannot be mistaken for end of stream.
		assertEquals(255, in.read());
		assertEquals(1, in.read());
		assertEquals(-1, in.read());
	}
}
