package com.ibm.utilities.streams.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.Reader;

import org.junit.Test;

public class ReadersTest {

    private static String read(Reader r, int n) throws IOException {
        char[] buf = new char[n];
        int got = r.read(buf, 0, n);
        return got < 0 ? null : new String(buf, 0, got);
    }

    /** reset() after mark() re-reads the marked characters; works again after reset(source). */
    @Test
    public void markThenResetReReads() throws IOException {
        ResettableMarkReader<String> r = new ResettableMarkReader<String>(new ResettableStringReader());
        r.reset("hello world");
        assertTrue(r.markSupported());
        assertEquals("he", read(r, 2));
        r.mark(5);
        assertEquals("llo", read(r, 3));
        r.reset();
        assertEquals("llo w", read(r, 5));
        assertEquals("orld", read(r, 10));
        assertEquals(null, read(r, 10));
        r.close();

        r.reset("second");
        assertEquals("second", read(r, 10));
        r.reset();
        assertEquals(null, read(r, 10));
        r.close();
    }

    /** A new mark keeps characters not yet re-read; a read beyond the limit cancels the mark. */
    @Test
    public void markKeepsPendingCharactersAndLimitCancelsIt() throws IOException {
        ResettableMarkReader<String> r = new ResettableMarkReader<String>(new ResettableStringReader());
        r.reset("abcdefgh");
        r.mark(4);
        assertEquals("abcd", read(r, 4));
        r.reset();
        assertEquals("ab", read(r, 2));
        r.mark(4);
        assertEquals("cde", read(r, 3));
        r.reset();
        assertEquals("cdef", read(r, 4));
        r.close();

        r.reset("xyz");
        r.mark(1);
        assertEquals("xy", read(r, 2));
        r.reset();
        assertEquals("z", read(r, 5));

        // A larger mark after a full replay, and a reset after a cancelled mark, keep the order.
        r.reset("abcdefghijkl");
        r.mark(2);
        assertEquals("ab", read(r, 2));
        r.reset();
        assertEquals("ab", read(r, 2));
        r.mark(5);
        assertEquals("cde", read(r, 3));
        r.reset();
        assertEquals("cdefg", read(r, 5));
        r.mark(4);
        assertEquals("hij", read(r, 3));
        assertEquals("kl", read(r, 2));
        r.reset();
        assertEquals(null, read(r, 5));
    }

    /** A char-sequence reader reads a live sequence or a range of it; skip and ready stop at its end. */
    @Test
    public void charSequenceReaderReadsRangesOfLiveSequences() throws IOException {
        ResettableCharSequenceReader<StringBuilder> r = new ResettableCharSequenceReader<StringBuilder>();
        StringBuilder sb = new StringBuilder("abcdef");
        r.reset(sb, 1, 4);
        assertEquals('b', r.read());
        sb.setCharAt(2, 'C');
        assertEquals("Cd", read(r, 2));
        assertEquals(0, r.read(new char[1], 0, 0));
        assertEquals(1, r.skip(5));
        assertFalse(r.ready());
        assertEquals(-1, r.read());
        assertEquals(null, read(r, 1));
        r.close();
        r.reset(sb);
        assertTrue(r.ready());
        assertEquals("abCdef", read(r, 10));

        ResettableStringReader s = new ResettableStringReader();
        s.reset("0123456789", 2, 5);
        assertEquals("234", read(s, 3));
        assertEquals("56", read(s, 3));
    }

    /** The byte source gives unsigned bytes and ranges, and must be closed before it is reset again. */
    @Test
    public void byteArrayInputStreamReadsRangesAndNeedsCloseBeforeReset() throws IOException {
        ResettableByteArrayInputStream in = new ResettableByteArrayInputStream();
        in.reset(new byte[] { 9, (byte) 0xFF, 1, 2, 3, 4 }, 1, 4);
        assertEquals(4, in.available());
        assertEquals(0xFF, in.read());
        assertEquals(1, in.skip(1));
        byte[] buf = new byte[5];
        assertEquals(2, in.read(buf, 1, 4));
        assertEquals(3, buf[2]);
        assertEquals(-1, in.read(buf, 0, 5));
        assertEquals(-1, in.read());
        assertThrows(AssertionError.class, () -> in.reset(new byte[1]));
        in.close();
        in.reset(new byte[] { 7 });
        assertEquals(7, in.read());
    }
}
