/*
 * Checks resettable Base64 encoder and decoder streams against java.util.Base64 and against fixed
 * strings. The encode and decode helpers call reset onto a fresh target or source, push all data
 * through, close, and return the result, so one stream instance serves several elements in a row.
 * Reset must come before each use, and close is what emits the final partial group. The cases
 * cover padding on and off, bytes held between writes, small read buffers, sources that return few
 * characters per read, finish before close, and recovery from rejected input.
 */
package com.ibm.utilities.streams.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.util.ResettableStringReader;
import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class Base64Test {

    /**
     * Close is required here: the last one or two bytes of a group stay held until then, so
     * "hello" would otherwise yield only "aGVs".
     */
    private static String encode(ResettableBase64OutputStream<StringWriter> out, byte[] data) throws IOException {
        StringWriter sw = new StringWriter();
        out.reset(sw);
        out.write(data);
        out.close();
        return sw.toString();
    }

    /**
     * The chunk size sets how many decoded bytes one read may return, so a chunk of 1 or 2 forces
     * the stream to keep the rest of a three-byte group for later reads.
     */
    private static byte[] decode(ResettableBase64InputStream<String> in, String text, int chunk) throws IOException {
        in.reset(text);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        // The loop stops on any negative result; a zero-length read just appends nothing.
        for (int n; (n = in.read(buf)) >= 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** "hello" gives aGVsbG8=; the same stream encodes a second element after reset. */
    @Test
    public void encodesAndIsReusedAfterReset() throws IOException {
        // One stream is built once; each encode call points it at a new StringWriter through
        // reset.
        ResettableBase64OutputStream<StringWriter> out =
                new ResettableBase64OutputStream<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("aGVsbG8=", encode(out, "hello".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("aGk=", encode(out, "hi".getBytes(StandardCharsets.US_ASCII)));
    }

    /** "aGVsbG8=" gives hello; the same stream decodes a second element after reset. */
    @Test
    public void decodesAndIsReusedAfterReset() throws IOException {
        ResettableBase64InputStream<String> in =
                new ResettableBase64InputStream<String>(new ResettableStringReader());
        assertEquals("hello", new String(decode(in, "aGVsbG8=", 64), StandardCharsets.US_ASCII));
        assertEquals("hi", new String(decode(in, "aGk=", 64), StandardCharsets.US_ASCII));
    }

    /** Lengths 0-4 with and without padding, whole and byte by byte, match java.util.Base64. */
    @Test
    public void encodesLengthsZeroToFourWithAndWithoutPadding() throws IOException {
        ResettableBase64OutputStream<StringWriter> padded =
                new ResettableBase64OutputStream<StringWriter>(Utils.<StringWriter>leafWriter());
        ResettableBase64OutputStream<StringWriter> bare = new ResettableBase64OutputStream<StringWriter>(
                Utils.<StringWriter>leafWriter(), Base64Alphabet.BASE64, false);
        byte[] all = { 'f', 'o', 'o', 'b', (byte) 0xFF };
        for (int len = 0; len <= 4; len++) {
            // The data is a prefix of all of length 0 to 4. From java.util.Base64 this gives "",
            // "Zg==", "Zm8=", "Zm9v" and "Zm9vYg==".
            byte[] data = Arrays.copyOf(all, len);
            String expected = Base64.getEncoder().encodeToString(data);
            assertEquals(expected, encode(padded, data));
            // The stream built with false as its last argument is expected to omit padding, so
            // "Zg==" becomes "Zg".
            assertEquals(expected.replace("=", ""), encode(bare, data));
            StringWriter sw = new StringWriter();
            padded.reset(sw);
            // Writing one byte per call makes the stream hold one or two bytes between calls until
            // three are there to encode.
            for (byte b : data) {
                padded.write(b);
            }
            padded.close();
            assertEquals(expected, sw.toString());
        }
    }

    /** Held bytes join the next write; reset drops bytes still held; the URL alphabet pads with '!'. */
    @Test
    public void carriesHeldBytesAcrossWritesAndDropsThemOnReset() throws IOException {
        ResettableBase64OutputStream<StringWriter> out =
                new ResettableBase64OutputStream<StringWriter>(Utils.<StringWriter>leafWriter());
        byte[] data = "abcdefghij".getBytes(StandardCharsets.US_ASCII);
        StringWriter sw = new StringWriter();
        out.reset(sw);
        // The splits 1, 1, 5, 3 trace as follows: a and b are held; c to g complete "abc" and
        // "def" and leave g; h to j complete "ghi" and leave j; close then emits j as "ag==".
        out.write(data, 0, 1);
        out.write(data, 1, 1);
        out.write(data, 2, 5);
        out.write(data, 7, 3);
        out.close();
        assertEquals(Base64.getEncoder().encodeToString(data), sw.toString());

        // The held 'z' belongs to a writer that is never read; encode resets again, so "abc" comes
        // out without any bits of 'z'.
        out.reset(new StringWriter());
        out.write('z');
        assertEquals("YWJj", encode(out, "abc".getBytes(StandardCharsets.US_ASCII)));

        ResettableBase64OutputStream<StringWriter> url = new ResettableBase64OutputStream<StringWriter>(
                Utils.<StringWriter>leafWriter(), Base64Alphabet.URL);
        // The bits of 0xFB 0xFF split into sextets 62, 63 and 60, which this alphabet maps to '-',
        // '_' and '8' before the padding.
        assertEquals("-_8!", encode(url, new byte[] { (byte) 0xFB, (byte) 0xFF }));
    }

    /** Lengths 0-4 decode whole and through a one-byte buffer, which keeps decoded bytes for later reads. */
    @Test
    public void decodesLengthsZeroToFourInAnyChunkSize() throws IOException {
        ResettableBase64InputStream<String> in =
                new ResettableBase64InputStream<String>(new ResettableStringReader());
        // The 0xFF byte checks that a decoded byte with the high bit set comes back intact.
        byte[] all = { 'f', (byte) 0xFF, 'o', 'b' };
        for (int len = 0; len <= 4; len++) {
            byte[] data = Arrays.copyOf(all, len);
            String encoded = Base64.getEncoder().encodeToString(data);
            // The encoded text is the failure message, so a mismatch names the input.
            assertArrayEquals(encoded, data, decode(in, encoded, 1));
            assertArrayEquals(encoded, data, decode(in, encoded, 2));
        }
    }

    /** A source that hands out fewer than four characters per read still decodes, through read() and read(byte[]). */
    @Test
    public void decodesFromAReaderGivingShortReads() throws IOException {
        ResettableBase64InputStream<Reader> in = new ResettableBase64InputStream<Reader>(new LeafReader());
        for (int chars = 2; chars <= 3; chars++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Two or three characters per read is less than one four-character group, so the
            // decoder must gather characters across reads of its source.
            in.reset(shortReads("aGVsbG8gd29ybGQ=", chars));
            for (int b; (b = in.read()) >= 0;) {
                bytes.write(b);
            }
            // A fresh reader of the same text feeds a second pass through Utils.copyTo with a
            // five-byte buffer. The assertion expects its output appended after the first pass.
            in.reset(shortReads("aGVsbG8gd29ybGQ=", chars));
            Utils.copyTo(bytes, in, new byte[5]);
            assertEquals("hello worldhello world", bytes.toString("US-ASCII"));
        }
    }

    private static Reader shortReads(String text, final int most) {
        return new StringReader(text) {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                // Capping len at most keeps each bulk read to at most that many characters, while
                // the end of the text still returns -1.
                return super.read(cbuf, off, Math.min(len, most));
            }
        };
    }

    /** A trailing partial set makes close fail; a character outside the alphabet table fails the read. */
    @Test
    public void rejectsPartialSetsAndForeignCharacters() throws IOException {
        ResettableBase64InputStream<String> in =
                new ResettableBase64InputStream<String>(new ResettableStringReader());
        try {
            // Three characters with no padding end mid-group, so decode must throw before it
            // returns.
            decode(in, "Zm8", 8);
            fail("unpadded tail accepted");
        } catch (IOException expected) {
            // the partial set stays pending
        }
        try {
            decode(in, "Zm\u20ac=", 8);
            fail("character past the table accepted");
        } catch (IOException expected) {
            // index error wrapped
        }
        // Both failures left the stream unclosed, yet the reset inside decode lets it decode a
        // valid element normally.
        assertEquals("hi", new String(decode(in, "aGk=", 8), StandardCharsets.US_ASCII));
    }

    /** finish writes the held bytes once; the close after it adds nothing. */
    @Test
    public void finishThenCloseWritesTheTailOnce() throws IOException {
        ResettableBase64OutputStream<StringWriter> out =
                new ResettableBase64OutputStream<StringWriter>(Utils.<StringWriter>leafWriter());
        StringWriter sw = new StringWriter();
        out.reset(sw);
        out.write("hello".getBytes(StandardCharsets.US_ASCII));
        // finish is expected to emit "bG8=" for the held "lo"; the close after it must not emit
        // those bytes again.
        out.finish();
        out.close();
        assertEquals("aGVsbG8=", sw.toString());
    }
}
