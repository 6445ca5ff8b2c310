package com.ibm.utilities.streams.charset;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Defines the byte order marks that might occur in various character streams.
 *
 */
public class ByteOrderMarks {
    /** Compares two entries, descending sort. */
    private static final class EntryComparator implements Comparator<Entry> {
        /**
         * Sorts longest first so a 4-byte mark is tried before a 2-byte mark that begins with the
         * same bytes. Mark sizes are tiny, so the subtraction cannot overflow.
         */
        @Override
        public int compare(final Entry entry1, final Entry entry2) {
            return entry2.size() - entry1.size();
        }
    }

    /** Provides the mapping between the byte order marks and the charset it represents. */
    public static final class Entry {
        private final byte[] byteOrderMark;
        private final Charset charset;

        private Entry(final byte[] aBuffer, final Charset aCharset) {
            byteOrderMark = aBuffer;
            charset = aCharset;
        }

        public Charset getCharset() {
            return charset;
        }

        public int size() {
            return byteOrderMark.length;
        }
    }

    private static final byte[] BOM_UTF32_BE = new byte[] {
            0x00, 0x00, (byte)0xFE, (byte)0xFF
    };
    private static final byte[] BOM_UTF32_LE = new byte[] {
            (byte)0xFF, (byte)0xFE, 0x00, 0x00
    };
    private static final byte[] BOM_UTF16_BE = new byte[] {
            (byte)0xFE, (byte)0xFF
    };
    private static final byte[] BOM_UTF16_LE = new byte[] {
            (byte)0xFF, (byte)0xFE
    };
    private static final byte[] BOM_UTF8 = new byte[] {
            (byte)0xEF, (byte)0xBB, (byte)0xBF
    };

    /**
     * Matches the longest mark length, so a buffer of maxSize() bytes can hold any mark.
     */
    private static int BOM_MAX = 4;

    private static final Entry[] ENTRIES = new Entry[] {
            new Entry(BOM_UTF8, Charsets.UTF8), new Entry(BOM_UTF16_LE, Charsets.getCharset("UTF-16LE")),
            new Entry(BOM_UTF16_BE, Charsets.getCharset("UTF-16BE")), new Entry(BOM_UTF32_LE, Charsets.getCharset("UTF-32LE")),
            new Entry(BOM_UTF32_BE, Charsets.getCharset("UTF-32BE"))
    };

    static {
        // Runs after ENTRIES is initialized because static initializers execute in textual order.
        Arrays.sort(ENTRIES, new EntryComparator());
    }

    /**
     * Returns the {@link Entry} for the byte mark in the provided buffer, or null if none is found.
     *
     * @param b
     *                the buffer to search for
     * @return the {@link Entry} corresponding to the byte mark in the buffer, or null if none is found; if non-null is returned, it is guaranteed not to be null.
     */
    public static Entry decode(final byte[] b) {
        return decode(b, 0, b.length);
    }

    /**
     * Returns the {@link Entry} for the byte mark in the provided buffer, at the provided offset, or null if none is found.
     *
     * @param b
     *                the buffer to search
     * @param off
     *                the offset into the buffer
     * @param len
     *                to maximum number of bytes to search
     * @return the {@link Entry} corresponding to the byte mark in the buffer, at the provided offset, or null if none is found; if non-null is returned, it is guaranteed not to be null.
     */
    public static Entry decode(final byte[] b, final int off, final int len) {
        assert b != null;
        for (final Entry entry : ENTRIES) {
            // Make sure the entry fits within the range we have.
            if (((entry.byteOrderMark.length <= len) && equals(entry.byteOrderMark, 0, b, off, entry.byteOrderMark.length))) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Emits the byte order mark for the provided character set.
     *
     * @param stream
     *                the stream to write to
     * @param charset
     *                the character set to use to lookup the byte order mark
     * @return true if a byte order mark was written, false otherwise
     * @throws IOException
     *                 if an error occurs
     */
    public static boolean encode(final OutputStream stream, final Charset charset) throws IOException {
        assert stream != null;
        for (final Entry entry : ENTRIES) {
            // The first entry with an equal charset wins. A charset with no entry writes nothing
            // and returns false.
            if (entry.charset.equals(charset)) {
                stream.write(entry.byteOrderMark);
                return true;
            }
        }

        return false;
    }

    /**
     * The two offsets are independent, so a mark at 0 can be compared with data at any position.
     */
    private static final boolean equals(final byte a[], final int aOff, final byte b[], final int bOff, final int n) {
        // We only care about lengths up to n.  We account for the offsets below.
        for (int i = 0; i < n; i++) {
            if (a[i + aOff] != b[i + bOff]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the maximum number of bytes that a byte order mark might consume.
     *
     * @return the maximum number of bytes that a byte order mark might consume; must be non-negative.
     */
    public static int maxSize() {
        return BOM_MAX;
    }
}
