/*
 * Checks the char-to-byte writers and the byte-order-mark handling in Charsets. The write helper
 * resets a writer onto a new ByteArrayOutputStream, writes the text, and closes it, so each writer
 * is also shown to be reusable. Cases compare every writer class and factory on the same UTF-8
 * output, surrogate pairs split by a small buffer, the writer chosen for other charsets, the mark
 * written before the content, and a leading mark choosing the decoder in place of the default
 * charset.
 */
package com.ibm.utilities.streams.charset;

import static com.ibm.utilities.streams.charset.CharsetCodersTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CharsetWritersTest {

    /**
     * Close is needed so bytes still buffered in the writer reach out before it is read.
     */
    private static byte[] write(ResettableWriter<ByteArrayOutputStream> writer, String text) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.reset(out);
        writer.write(text);
        writer.close();
        return out.toByteArray();
    }

    /**
     * The given charset is only the default; a leading byte order mark in data overrides it.
     */
    private static String decode(Charset charset, byte[] data) throws IOException {
        final ResettableOutputStream<StringWriter> out = Charsets.createByteOrderMarkCharsetOutputStream(
                Utils.<StringWriter>leafWriter(), charset);
        final StringWriter text = new StringWriter();
        out.reset(text);
        out.write(data);
        out.close();
        return text.toString();
    }

    @Test
    public void everyWriterEncodesUTF8() throws IOException {
        final Charset utf8 = Charsets.UTF8;
        final List<ResettableWriter<ByteArrayOutputStream>> writers = Arrays.asList(
                Charsets.createCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 2),
                new ResettableCharsetWriter<ByteArrayOutputStream>(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 2),
                new JdkCharsetWriter<ByteArrayOutputStream>(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 2),
                new NIOCharsetWriter<ByteArrayOutputStream>(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 2),
                CharsetWriterFactoryImpl.SINGLETON.createCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 8),
                JdkCharsetWriterFactoryImpl.SINGLETON.createCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 8),
                NIOCharsetWriterFactoryImpl.SINGLETON.createCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), utf8, 8));
        for (ResettableWriter<ByteArrayOutputStream> writer : writers) {
            // The class name is the failure message, so a mismatch names the writer.
            assertArrayEquals(writer.getClass().getName(), bytes(0x68, 0xC3, 0xA9, 0xE2, 0x82, 0xAC), write(writer, "h\u00E9\u20AC"));
            assertArrayEquals("reused after reset", bytes(0x61), write(writer, "a"));
        }
    }

    /**
     * The timeout fails the test instead of letting it hang if a write never completes.
     */
    @Test(timeout = 10000)
    public void nioWritersKeepAPairSplitAcrossTheirBuffer() throws IOException {
        final byte[] expected = bytes(0x61, 0xF0, 0x9F, 0x98, 0x80, 0x62);
        assertArrayEquals(expected, write(new ResettableCharsetWriter<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.UTF8, 2), "a\uD83D\uDE00b"));
        assertArrayEquals(expected, write(new NIOCharsetWriter<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.UTF8, 2), "a\uD83D\uDE00b"));
        // The NIO writer outputs an unpaired half left at close as 0x3F.
        assertArrayEquals("an unpaired half at close is replaced", bytes(0x61, 0x3F), write(new NIOCharsetWriter<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.UTF8, 2), "a\uD83D"));
    }

    @Test
    public void otherCharsetsPickTheirWriter() throws IOException {
        final ResettableWriter<ByteArrayOutputStream> ascii = Charsets.createCharsetWriter(
                Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.US_ASCII, 4);
        // The exact class is checked, so US-ASCII must get its own writer rather than a general
        // one.
        assertEquals(ResettableUSASCIIWriter.class, ascii.getClass());
        assertArrayEquals(bytes(0x68, 0x69), write(ascii, "hi"));
        final ResettableWriter<ByteArrayOutputStream> latin1 = Charsets.createCharsetWriter(
                Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.LATIN1, 4);
        // 'é' fits Latin-1 as E9; '€' does not, and becomes 0x3F.
        assertArrayEquals(bytes(0x68, 0xE9, 0x3F), write(latin1, "h\u00E9\u20AC"));
    }

    @Test
    public void byteOrderMarkWriterWritesTheMarkFirst() throws IOException {
        // EF BB BF is the UTF-8 byte order mark, written before "hi".
        assertArrayEquals(bytes(0xEF, 0xBB, 0xBF, 0x68, 0x69), write(
                Charsets.createByteOrderMarkCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.UTF8), "hi"));
        assertArrayEquals("no mark for a charset without one", bytes(0x68, 0x69), write(
                Charsets.createByteOrderMarkCharsetWriter(Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.LATIN1), "hi"));
    }

    @Test
    public void byteOrderMarkSelectsTheDecoder() throws IOException {
        // FF FE marks UTF-16LE, overriding the UTF-8 default; 68 00 and E9 00 are 'h' and 'é'
        // little-endian.
        assertEquals("h\u00E9", decode(Charsets.UTF8, bytes(0xFF, 0xFE, 0x68, 0x00, 0xE9, 0x00)));
        // EF BB BF switches from the Latin-1 default to UTF-8, so C3 A9 decodes as one 'é'.
        assertEquals("h\u00E9", decode(Charsets.LATIN1, bytes(0xEF, 0xBB, 0xBF, 0x68, 0xC3, 0xA9)));
        assertEquals("no mark keeps the default", "h\u00E9", decode(Charsets.UTF8, bytes(0x68, 0xC3, 0xA9)));
        // A single byte cannot complete any mark, so it still decodes with the default charset.
        assertEquals("shorter than a mark", "h", decode(Charsets.UTF8, bytes(0x68)));
    }

    /** The UTF-8 writer writes a surrogate pair as one four-byte sequence, also when its buffer splits the pair. */
    @Test
    public void utf8WriterJoinsSurrogatePairs() throws IOException {
        final byte[] expected = bytes(0x61, 0xF0, 0x9F, 0x98, 0x80, 0x62);
        // Size 2 makes the buffer split the surrogate pair; size 8 holds the whole text.
        for (int size : new int[] { 2, 8 }) {
            assertArrayEquals("buffer " + size, expected, write(Charsets.createCharsetWriter(
                    Utils.<ByteArrayOutputStream>leafOutputStream(), Charsets.UTF8, size), "a\uD83D\uDE00b"));
        }
    }

    /** An illegal charset name gives null, like an unsupported one. */
    @Test
    public void illegalCharsetNameGivesNull() {
        // A name containing spaces is illegal under Java's charset naming rules.
        assertNull(Charsets.getCharset("no such charset"));
        // This name is legal in form but names no supported charset.
        assertNull(Charsets.getCharset("x-unknown"));
    }
}
