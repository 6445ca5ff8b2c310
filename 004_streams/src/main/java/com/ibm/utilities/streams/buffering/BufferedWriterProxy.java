package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.Resettable;

import java.io.Flushable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an additional layer to add functionality like a buffer queue
 * assisting I/O.
 *
 * @see java.io.BufferedWriter
 * @see com.ibm.utilities.streams.buffering.BufferedOutputStreamProxy
 */
public abstract class BufferedWriterProxy implements Resettable, Flushable {

    /**
     * Name of the class to append to all appropriate logging statements
     */
    private static final String LOG_CLASS = BufferedWriterProxy.class.getName();
    /**
     * Level used for all trace statements of this class.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * Use this buffer as only temporary data storage.
     */
    private final char[] buffer;
    /**
     * Position to continue appending input to, starting from zero.
     */
    private int pos;
    /**
     * Adjust logging code evaluation by comparing it with this variable rather
     * then calling the very similar method of the logger instance again and
     * again.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Construct and initialize an instance to use a buffer of size specified.
     *
     * @param aSize size of the temporary buffer
     *
     * @throws AssertionError in case of a non-positive buffer size given
     */
    public BufferedWriterProxy(final int aSize) {
        super();
        // A zero-sized buffer could never satisfy the "pos < buffer.length" precondition that
        // every write asserts.
        assert aSize > 0;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "BufferedWriterProxy(aSize)", new Object[]{aSize}/*varargs*/);
        }
        buffer = new char[aSize];
        pos = 0;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "BufferedWriterProxy(aSize)");
        }
    }

    /**
     * Cleanup routine to be called before disposing off this buffered writer.
     * Implies flushing the temporary buffer.
     */
    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }
        // Only the buffer is flushed here; the target written by copy is not closed.
        internalFlush();
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Copies contents from the buffer specified up to the maximum number of
     * characters defined for this class to its intended device.
     *
     * @param aBuffer input buffer to copy from
     * @param anOffset position to start copying from
     * @param aLength number of characters to copy
     *
     * @throws IOException condition issue arisen during I/O
     */
    protected abstract void copy(final char[] aBuffer, final int anOffset, final int aLength) throws IOException;

    /**
     * Forces any buffered output characters to be written out.
     * <p>
     * This implies, the buffer's contents get copied using
     * {@link #copy(char[], int, int)}.
     *
     * @throws IOException exception condition issue arisen during I/O
     *
     * @see java.io.Flushable#flush()
     */
    @Override
    public final void flush() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "flush()");
        }
        internalFlush();
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flush()");
        }
    }

    /**
     * The caller must make sure the data fits. Returning aLength lets callers subtract it straight
     * from their remaining count.
     */
    private final int internalAppend(final char[] aBuffer, final int anOffset, final int aLength) {
        assert buffer.length - pos >= aLength;
        System.arraycopy(aBuffer, anOffset, buffer, pos, aLength);
        pos += aLength;
        return aLength;
    }

    /**
     * Copies one character at a time through charAt, since a general CharSequence offers no bulk
     * copy into an array.
     */
    private final int internalAppend(final CharSequence aBuffer, final int anOffset, final int aLength) {
        assert buffer.length - pos >= aLength;
        for (int i = 0; i < aLength; i++) {
            buffer[pos + i] = aBuffer.charAt(anOffset + i);
        }
        pos += aLength;
        return aLength;
    }

    private final int internalAppend(final String aBuffer, final int anOffset, final int aLength) {
        assert buffer.length - pos >= aLength;
        // getChars takes an exclusive end. For example, offset 2 and length 3 copy indices 2 to 4.
        aBuffer.getChars(anOffset, anOffset + aLength, buffer, pos);
        pos += aLength;
        return aLength;
    }

    /**
     * Hands the given characters over to {@link #copy(char[], int, int)}.
     *
     * @param aBuffer input buffer to copy from
     * @param anOffset position to start copying from
     * @param aLength number of characters to copy
     * @return number of characters copied
     * @throws IOException condition issue arisen during I/O
     */
    private final int internalCopy(final char[] aBuffer, final int anOffset, final int aLength) throws IOException {
        // Hands the caller's array slice straight to copy without staging it. A chunk never
        // exceeds the buffer size.
        assert aLength <= buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "internalCopy(cbuf, off, len)", new Object[]{anOffset, aLength});
        }
        copy(aBuffer, anOffset, aLength);
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "internalCopy(cbuf, off, len)");
        }
        return aLength;
    }

    private final int internalCopy(final CharSequence out, final int anOffset, final int aLength) throws IOException {
        assert aLength <= buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "internalCopy(str, off, len)", new Object[]{anOffset, aLength});
        }
        // copy only accepts a char array, so the characters are staged in the buffer from index 0.
        // Any buffered content would be overwritten, so the buffer must be empty here.
        assert pos == 0;
        for (int i = 0; i < aLength; i++) {
            buffer[i] = out.charAt(anOffset + i);
        }
        copy(buffer, 0, aLength);
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "internalCopy(str, off, len)");
        }
        return aLength;
    }

    private final int internalCopy(final String out, final int anOffset, final int aLength) throws IOException {
        assert aLength <= buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "internalCopy(str, off, len)", new Object[]{anOffset, aLength});
        }
        // The characters are staged in the buffer from index 0 before copy, so it must hold
        // nothing unflushed at this point.
        assert pos == 0;
        out.getChars(anOffset, anOffset + aLength, buffer, 0);
        copy(buffer, 0, aLength);
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "internalCopy(str, off, len)");
        }
        return aLength;
    }

    private final void internalFlush() throws IOException {
        // Does nothing on an empty buffer, so this path never calls copy with zero length.
        if (pos > 0) {
            try {
                // If copy throws, the finally block still clears pos. The unflushed characters are
                // then lost, and the next write starts on an empty buffer.
                internalCopy(buffer, 0, pos);
            } finally {
                /*
                 * before re-throwing, make sure to forget even about just flushed
                 * temporary buffer's content to signal its being empty now
                 */
                pos = 0;
            }
        }
    }

    /**
     * Prepare this instance to be re-used. The buffer's position is set to
     * start of buffer, discarding its content.
     *
     * @throws IOException exception condition issue arising during I/O
     */
    @Override
    public void reset() throws IOException {
        // The logging flag is only re-read here, so a change of log level takes effect at the next
        // reset.
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset()");
        }
        pos = 0;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset()");
        }
    }

    /**
     * Provide a view on the number of valid characters currently stored in the
     * {@link #buffer}. This number ranges between 0 (empty) and (exclusive)
     * the size of {@link #buffer}. The empty buffer occurs initially and may
     * occur anytime upon a {@link #flush()}.
     *
     * @return current number of characters in {@link #buffer}
     */
    public final int size() {
        return pos;
    }

    /**
     * Writes to the internal {@link #buffer}.
     * <p>
     * If more content than expressed by the buffer's capacity is set to get
     * written the content is handed over to {@link #copy(char[], int, int)}
     * in chunks of the size of {@link #buffer}.
     *
     * @see java.io.Writer#write(char[], int, int)
     */
    public final void write(final char[] aBuffer, final int anOffset, final int aLength) throws IOException {
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[]{anOffset, aLength, buffer.length}/*varargs*/);
        }
        if (aLength == 1) {
            // The char widens to int and goes through write(int), which flushes when the buffer
            // becomes full.
            write(aBuffer[anOffset]);
        } else {
            final int capacity = buffer.length;
            final int available = capacity - pos; // free capacity in buffer
            assert available >= 0;
            // The comparison is strict. A length equal to the free space would fill the buffer
            // exactly, so it takes the flush path to keep pos below capacity. Zero length lands
            // here and appends nothing.
            if (aLength < available) {
                /* enough capacity left for immediate appending */
                internalAppend(aBuffer, anOffset, aLength);
            } else {
                /* flush required once or multiple times */
                int len = aLength;
                // An empty buffer skips the fill step, so input of one buffer size or more goes to
                // copy without being staged.
                if (pos > 0) {
                    /*
                     * fill up the buffer and flush it
                     */
                    len -= internalAppend(aBuffer, anOffset, available);
                    assert pos == capacity;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(cbuf, off, len)", "Flushing from buffer ...");
                    }
                    internalFlush();
                }
                /*
                 * end position of the data to be written
                 */
                final int end = anOffset + aLength;
                /*
                 * copy chunks of the data to be written directly, as large as
                 * possible given this buffer's size
                 */
                while (len >= capacity) {
                    assert pos == 0;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(cbuf, off, len)", "Chunking the input buffer ...");
                    }
                    // end - len is the first index not yet written. With capacity 8, pos 3 and 20
                    // characters at offset 0: 5 characters fill and flush the buffer, one chunk of
                    // 8 goes out from index 5, and the last 7 from index 13 stay buffered.
                    len -= internalCopy(aBuffer, end - len, capacity);
                }
                // The remainder is below capacity, so pos stays below buffer.length after
                // appending it.
                if (len > 0) {
                    /* keep the remainder in the buffer */
                    internalAppend(aBuffer, end - len, len);
                }
            }
        }
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
        }
    }

    /**
     * Write a part of a character sequence into the {@link #buffer}.
     * <p>
     * If more content than expressed by the buffer's capacity is set to get
     * written the content is handed over to {@link #copy(char[], int, int)}
     * in chunks of the buffer's size. Otherwise it may stay in the
     * {@link #buffer}; use {@link #flush()} to write it out.
     * <p>
     * Concurrent access from multiple threads is <strong>not</strong> thread
     * safe.
     */
    public final void write(final CharSequence aBuffer, final int anOffset, final int aLength) throws IOException {
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[]{anOffset, aLength, buffer.length}/*varargs*/);
        }
        if (aLength == 1) {
            // The charAt result widens to int and goes through write(int).
            write(aBuffer.charAt(anOffset));
        } else {
            final int capacity = buffer.length;
            final int available = capacity - pos; // free capacity in buffer
            assert available >= 0;
            if (aLength < available) {
                /* enough capacity left for immediate appending */
                internalAppend(aBuffer, anOffset, aLength);
            } else {
                /* flush required once or multiple times */
                int len = aLength;
                // An empty buffer skips the fill step; larger input then goes out in chunks.
                if (pos > 0) {
                    /*
                     * fill up the buffer and flush it
                     */
                    len -= internalAppend(aBuffer, anOffset, available);
                    assert pos == capacity;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(str, off, len)", "Flushing from buffer ...");
                    }
                    internalFlush();
                }
                /*
                 * end position of the data to be written
                 */
                final int end = anOffset + aLength;
                /*
                 * consume the rest of the input buffer's data in lump sizes as
                 * large as possible given this buffer's size
                 */
                while (len >= capacity) {
                    assert pos == 0;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(str, off, len)", "Chunking the input buffer ...");
                    }
                    // Each chunk is staged through the buffer, which the flush above has emptied.
                    // end - len is the next index to read.
                    len -= internalCopy(aBuffer, end - len, capacity);
                }
                if (len > 0) {
                    /* keep the remainder in the buffer */
                    internalAppend(aBuffer, end - len, len);
                }
            }
        }
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
        }
    }

    /**
     * Writes a single character to the internal {@link #buffer}.
     *
     * @param c int specifying the character to write
     * @throws AssertionError in case of a full buffer
     * @see java.io.Writer#write(int)
     */
    public final void write(final int c) throws IOException {
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(c)", new Object[]{c}/*varargs*/);
        }
        // Only the low 16 bits of c are kept.
        buffer[pos++] = (char) c;
        assert pos <= buffer.length;
        /*
         * flush once the buffer is full
         */
        if (pos == buffer.length) {
            // Flushing as soon as the buffer fills keeps pos below buffer.length between calls, as
            // every write method asserts on entry.
            internalFlush();
        }
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(c)");
        }
    }

    /**
     * Writes a part of a string to the internal {@link #buffer}.
     * <p>
     * If more content than expressed by the buffer's capacity is set to get
     * written the content is handed over to {@link #copy(char[], int, int)}
     * in chunks of the size of {@link #buffer}.
     *
     * @see java.io.Writer#write(String, int, int)
     */
    public final void write(final String aBuffer, final int anOffset, final int aLength) throws IOException {
        // For a String argument, this overload is chosen over the CharSequence one, so copies use
        // bulk getChars.
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[]{anOffset, aLength, buffer.length}/*varargs*/);
        }
        if (aLength == 1) {
            write(aBuffer.charAt(anOffset));
        } else {
            final int capacity = buffer.length;
            final int available = capacity - pos; // free capacity in buffer
            assert available >= 0;
            // The comparison is strict. A length equal to the free space takes the flush path so
            // pos stays below capacity.
            if (aLength < available) {
                /* enough capacity left for immediate appending */
                internalAppend(aBuffer, anOffset, aLength);
            } else {
                /* flush required once or multiple times */
                int len = aLength;
                if (pos > 0) {
                    /*
                     * fill up the buffer and flush it
                     */
                    len -= internalAppend(aBuffer, anOffset, available);
                    assert pos == capacity;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(str, off, len)", "Flushing from buffer ...");
                    }
                    internalFlush();
                }
                /*
                 * end position of the data to be written
                 */
                final int end = anOffset + aLength;
                /*
                 * consume the rest of the input buffer's data in lump sizes as
                 * large as possible given this buffer's size
                 */
                while (len >= capacity) {
                    assert pos == 0;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(str, off, len)", "Chunking the input buffer ...");
                    }
                    // Each chunk is staged through the buffer, which is empty at this point. end -
                    // len is the next index to read.
                    len -= internalCopy(aBuffer, end - len, capacity);
                }
                if (len > 0) {
                    /* keep the remainder in the buffer */
                    internalAppend(aBuffer, end - len, len);
                }
            }
        }
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
        }
    }
}
