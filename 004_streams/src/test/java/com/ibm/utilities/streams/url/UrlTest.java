/*
 * Checks URL percent-decoding and encoding: each decode writer is reset onto a target, fed text
 * and closed, and what reached the target is compared; the encoder's count and output are checked
 * directly.
 */
package com.ibm.utilities.streams.url;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

public class UrlTest {

    @Test
    public void urlDecodingGivesUTF8Text() throws IOException {
        final ResettableUrlUTF8DecodeWriter<StringWriter> writer = new ResettableUrlUTF8DecodeWriter<StringWriter>(
                Utils.<StringWriter>leafWriter());
        final StringWriter out = new StringWriter();
        writer.reset(out);
        // %C3%A9 is the two-byte UTF-8 form of é and + becomes a space, so both bytes must be
        // joined into one char.
        writer.write("caf%C3%A9+au+lait");
        writer.close();
        assertEquals("caf\u00E9 au lait", out.toString());
    }

    @Test
    public void escapesSplitAcrossWritesAndEitherCase() throws IOException {
        final ResettableUrlDecodeWriter<ByteArrayOutputStream> writer = new ResettableUrlDecodeWriter<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.reset(out);
        // % then 4 then 1 gives 0x41, and 7 then e gives 0x7E, so a partial escape survives
        // between writes and lowercase hex is accepted.
        writer.write("%");
        writer.write("4");
        writer.write("1%7");
        writer.write("e".toCharArray());
        for (char c : "%c3%A9+".toCharArray()) {
            writer.write(c);
        }
        writer.close();
        assertArrayEquals(new byte[] {0x41, 0x7E, (byte) 0xC3, (byte) 0xA9, ' '}, out.toByteArray());
    }

    @Test
    public void urlEncodingEscapesUTF8Bytes() throws IOException {
        final StringBuilder out = new StringBuilder();
        // 33 is the expected length: 9 plain letters plus 8 three-char escapes (space, slash, and
        // the UTF-8 bytes of é and €).
        assertEquals(33, UrlUTF8Encoder.encode(out, "caf\u00E9 au lait/\u20AC"));
        assertEquals("caf%C3%A9%20au%20lait%2F%E2%82%AC", out.toString());
    }
}
