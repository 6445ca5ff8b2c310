package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.Resettable;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a resettable array of strings buffer.
 *
 */
public class ResettableRopeWriter extends Writer implements Resettable, Serializable {
    /**
     * Replays the recorded segments one at a time into the delegate writer. It reads the outer
     * writer's chunk and length lists directly, so segments come out in the order they were
     * written.
     */
    public final class RopeIterator {
        private final Writer delegate;
        private final Iterator<char[]> ropeIterator;
        private final Iterator<Integer> lenIterator;
        private char[] buffer;
        private int readPos;

        private RopeIterator(final Writer aDelegate) {
            delegate = aDelegate;
            ropeIterator = ropes.iterator();
            lenIterator = length.iterator();
        }

        /**
         * A segment may span a chunk boundary, so when the current chunk is used up this steps to
         * the next one.
         */
        private final void assertBuffer() {
            if ((buffer == null) || (readPos >= buffer.length)) {
                buffer = ropeIterator.next();
                readPos = 0;
            }
        }

        public boolean hasNext() {
            return lenIterator.hasNext();
        }

        /**
         * Writes exactly one segment, splitting it across chunks as needed. A zero-length segment
         * writes nothing but still uses up its length entry.
         */
        public void write() throws IOException {
            int len = lenIterator.next();
            while (len > 0) {
                assertBuffer();
                final int copy = Math.min(len, buffer.length - readPos);
                delegate.write(buffer, readPos, copy);

                len -= copy;
                readPos += copy;
            }
        }
    }

    private static final long serialVersionUID = 8L;

    private static final boolean equals(final char a[], final int aOff, final char b[], final int bOff, final int n) {
        for (int i = 0; i < n; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the first n characters of two chunk lists whose chunk sizes may differ. Each step
     * compares the smallest of what is left in either chunk and in n. For example, chunk sizes 3
     * and 5 with n = 7 compare 3 characters, then 2, then 2.
     */
    private static final boolean equals(final List<char[]> a, final List<char[]> b, final int n) {
        char ba[] = null;
        char bb[] = null;
        int ia = 0;
        int ib = 0;
        int ca = 0;
        int cb = 0;

        for (int i = n; i > 0;) {
            if ((ba == null) || (ca >= ba.length)) {
                ba = a.get(ia++);
                ca = 0;
            }
            if ((bb == null) || (cb >= bb.length)) {
                bb = b.get(ib++);
                cb = 0;
            }

            final int copy = Math.min(i, Math.min(ba.length - ca, bb.length - cb));
            if (!equals(ba, ca, bb, cb, copy)) {
                return false;
            }

            ca += copy;
            cb += copy;
            i -= copy;
        }

        return true;
    }

    /**
     * Holds one entry per closed segment. Chunks are all chunkSize long, and only the last one may
     * be partly filled.
     */
    private final ArrayList<Integer> length = new ArrayList<Integer>();
    private final ArrayList<char[]> ropes = new ArrayList<char[]>();
    private char[] buffer;
    private static final int DEFAULT_ROPE_BUFFER_SIZE = 1024;
    private int writePos;
    private final int chunkSize;
    private transient int hashCode;
    private int total;
    private static final int INVALID_SEGMENT = Integer.MIN_VALUE;
    /**
     * INVALID_SEGMENT means no segment is open, and writes made while none is open are dropped.
     */
    private int lenSegment = INVALID_SEGMENT;

    /**
     * Creates a default {@link ResettableRopeWriter} with the default rope length of 1024 characters.
     *
     * @see #ResettableRopeWriter(int)
     */
    public ResettableRopeWriter() {
        this(DEFAULT_ROPE_BUFFER_SIZE);
    }

    /**
     * Creates a {@link ResettableRopeWriter} with the provided rope length.
     *
     * @param size
     *                the rope length
     */
    public ResettableRopeWriter(final int size) {
        chunkSize = size;
    }

    /**
     * chunkSize must be positive. With a zero-length chunk, the copy in write would stay zero and
     * the loop would never advance.
     */
    private final void assertBuffer() {
        if ((buffer == null) || (writePos >= buffer.length)) {
            buffer = new char[chunkSize];

            ropes.add(buffer);
            writePos = 0;
        }
    }

    /**
     * Closes this {@link ResettableRopeWriter} from additional writes and trims the internal data structures to save memory.
     */
    @Override
    public void close() {
        // The open segment is closed first so its length is recorded before the lists are trimmed.
        closeSegment();

        length.trimToSize();
        ropes.trimToSize();

        buffer = null;
    }

    /**
     * Closes a segment that was started with a call to {@link #putNextSegment()}.
     *
     * @see #putNextSegment()
     */
    public void closeSegment() {
        // Does nothing if no segment is open, so calling it twice, or without putNextSegment, adds
        // no entry.
        if (lenSegment != INVALID_SEGMENT) {
            length.add(lenSegment);
            lenSegment = INVALID_SEGMENT;
            hashCode = 0;
        }
    }

    /**
     * Tests for equality for the content of this {@link ResettableRopeWriter} versus the provided {@link ResettableRopeWriter}.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ResettableRopeWriter) {
            final ResettableRopeWriter rhs = (ResettableRopeWriter)obj;
            // Equal totals mean neither chunk list runs out during the content walk. Equal length
            // lists mean the segment boundaries also match.
            return (total == rhs.total) && length.equals(rhs.length) && equals(ropes, rhs.ropes, total);
        } else {
            return false;
        }
    }

    /** @see java.io.Writer#flush() */
    @Override
    public void flush() {
    }

    /**
     * Computes a hash code for the content of this writer.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Zero is treated as "not yet computed", so content whose hash is 0 is rehashed on every
        // call.
        if (hashCode == 0) {
            updateHashCode();
        }

        return hashCode;
    }

    private final boolean hasSegment() {
        return lenSegment != INVALID_SEGMENT;
    }

    /**
     * Returns an iterator over the contents of this writer, delegating to the provided writer.
     *
     * @param aWriter
     *                the delegate writer
     * @return a {@link RopeIterator} over this {@link ResettableRopeWriter}; must not be null.
     */
    public RopeIterator iterator(final Writer aWriter) {
        assert aWriter != null;
        return new RopeIterator(aWriter);
    }

    /**
     * Starts a new segment in this writer.  This segment can then be pulled back out of the {@link ResettableRopeWriter}
     * by using the {@link #iterator(java.io.Writer)} method.
     *
     * @see #closeSegment()
     */
    public void putNextSegment() {
        closeSegment();

        lenSegment = 0;
    }

    /**
     * Resets the contents of this {@link ResettableRopeWriter}.
     *
     * @see com.ibm.utilities.streams.Resettable#reset()
     */
    @Override
    public void reset() {
        length.clear();
        ropes.clear();

        buffer = null;
        total = hashCode = 0;
        lenSegment = INVALID_SEGMENT;
    }

    /**
     * Starts from the hash of the segment lengths and then folds in only the first total
     * characters, so the unused tail of the last chunk is ignored. For example, chunkSize 4 and
     * total 6 take 4 characters from chunk 0 and 2 from chunk 1.
     */
    private final void updateHashCode() {
        hashCode = length.hashCode();

        int i = 0;
        for (int l = total; l > 0;) {
            final char[] b = ropes.get(i++);

            final int copy = Math.min(l, b.length);
            updateHashCode(b, 0, copy);

            l -= copy;
        }
    }

    /**
     * Updates the hash code for this writer with the characters in the provided region.
     *
     * @param b
     *                the buffer
     * @param off
     *                the offset to read from
     * @param len
     *                the number of characters to use to update the hash code
     */
    private final void updateHashCode(final char[] b, final int off, final int len) {
        final int l = off + len;
        for (int i = 0; i < l; i++) {
            hashCode = hashCode * 31 + b[i];
        }
    }

    /** @see java.io.Writer#write(char[], int, int) */
    @Override
    public void write(final char[] b, final int off, final int len) {
        // Characters written while no segment is open are discarded without error.
        if (hasSegment()) {
            int remaining = len;
            while (remaining > 0) {
                assertBuffer();

                final int copy = Math.min(remaining, buffer.length - writePos);
                assert copy > 0;

                // off + len - remaining is the next unread source index. For example, off 2 and
                // len 10 with 6 remaining copy from index 6.
                System.arraycopy(b, off + len - remaining, buffer, writePos, copy);
                remaining -= copy;
                writePos += copy;
            }

            total += len;
            lenSegment += len;
            hashCode = 0;
        }
    }

    /** @see java.io.Writer#write(int) */
    @Override
    public void write(final int c) {
        if (hasSegment()) {
            assertBuffer();

            buffer[writePos++] = (char)c;
            total++;
            lenSegment++;
            hashCode = 0;
        }
    }
}
