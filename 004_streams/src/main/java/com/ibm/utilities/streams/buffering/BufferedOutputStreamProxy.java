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
 * @see java.io.BufferedOutputStream
 * @see com.ibm.utilities.streams.buffering.BufferedWriterProxy
 */
public abstract class BufferedOutputStreamProxy implements Resettable, Flushable {

    /**
     * Name of the class to append to all appropriate logging statements
     */
    private static final String LOG_CLASS = BufferedOutputStreamProxy.class.getName();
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
    private final byte[] buffer;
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
    public BufferedOutputStreamProxy(final int aSize) {
        super();
        // A zero-sized buffer could never satisfy the "pos < buffer.length" precondition that
        // every write asserts.
        assert aSize > 0;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "BufferedOutputStreamProxy(aSize)", new Object[]{aSize}/*varargs*/);
        }
        buffer = new byte[aSize];
        pos = 0;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "BufferedOutputStreamProxy(aSize)");
        }
    }

    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }
        // Only the buffer is flushed here; the target written by copy is not closed.
        internalFlush();
        assert pos == 0;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Copies contents from the buffer specified up to the maximum number of
     * bytes defined for this class to its intended device.
     *
     * @param aBuffer input buffer to copy from
     * @param anOffset position to start copying from
     * @param aLength number of bytes to copy
     *
     * @throws IOException condition issue arisen during I/O
     */
    protected abstract void copy(final byte[] aBuffer, final int anOffset, final int aLength) throws IOException;

    /**
     * Forces any buffered output bytes to be written out.
     * <p>
     * This implies, the buffer's contents get copied using
     * {@link #copy(byte[], int, int)}.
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
        assert pos == 0;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flush()");
        }
    }

    /**
     * The caller must make sure the data fits. Returning aLength lets callers subtract it straight
     * from their remaining count.
     */
    private final int internalAppend(final byte[] aBuffer, final int anOffset, final int aLength) {
        assert buffer.length - pos >= aLength;
        System.arraycopy(aBuffer, anOffset, buffer, pos, aLength);
        pos += aLength;
        return aLength;
    }

    /**
     * Hands the caller's slice straight to copy without staging it in the buffer. A chunk never
     * exceeds the buffer size.
     */
    private final int internalCopy(final byte[] aBuffer, final int anOffset, final int aLength) throws IOException {
        assert aLength <= buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "internalCopy(cbuf, off, len)", new Object[]{anOffset, aLength}/*varargs*/);
        }
        copy(aBuffer, anOffset, aLength);
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "internalCopy(cbuf, off, len)");
        }
        return aLength;
    }

    private final void internalFlush() throws IOException {
        // Does nothing on an empty buffer, so this path never calls copy with zero length.
        if (pos > 0) {
            try {
                // If copy throws, the finally block still clears pos. The unflushed bytes are then
                // lost, and the next write starts on an empty buffer.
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
     * Provide a view on the number of valid bytes currently stored in the
     * {@link #buffer}. This number ranges between 0 (empty) and (exclusive)
     * the size of {@link #buffer}. The empty buffer appears initially and may
     * appear anytime upon a {@link #flush()}.
     *
     * @return current number of bytes in {@link #buffer}
     */
    public final int size() {
        return pos;
    }

    /**
     * Writes a single byte to the internal {@link #buffer}.
     * <p>
     * Once the buffer is full, it is flushed.
     * <p>
     * Concurrent access from multiple threads is not thread safe.
     *
     * @throws AssertionError in case of a full buffer
     * @see java.io.OutputStream#write(int)
     */
    public final void write(final byte b) throws IOException {
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b)", new Object[]{b}/*varargs*/);
        }
        buffer[pos++] = b;
        assert pos <= buffer.length;
        // Flushing as soon as the buffer fills keeps pos below buffer.length between calls. The
        // entry assertions of both write methods rely on that.
        if (pos == buffer.length) {
            if (bIsLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(b)", "Flushing from buffer ...");
            }
            internalFlush();
        }
        assert pos < buffer.length;
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b)");
        }
    }

    /**
     * Writes to the internal {@link #buffer}.
     * <p>
     * Once the buffer is full, it is flushed. If more content than expressed
     * by the buffer's capacity is set to get written the content is handed
     * over to {@link #copy(byte[], int, int)} in chunks of the buffer's size.
     * <p>
     * Concurrent access from multiple threads is not thread safe.
     *
     * @throws AssertionError in case of a full buffer or invalid arguments
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public final void write(final byte[] aBuffer, final int anOffset, final int aLength) throws IOException {
        assert pos < buffer.length;
        assert aBuffer != null;
        assert anOffset >= 0;
        assert aLength >= 0;
        assert anOffset + aLength <= aBuffer.length;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[]{anOffset, aLength, buffer.length}/*varargs*/);
        }
        /*
         * shortcut for a single byte
         */
        if (aLength == 1) {
            // A single byte goes through write(byte), which flushes when the buffer becomes full.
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
                 * consume the rest of the input buffer's data in lump sizes as
                 * large as possible given this buffer's size
                 */
                while (len >= capacity) {
                    assert pos == 0;
                    if (bIsLogging) {
                        LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(cbuf, off, len)", "Chunking the input buffer ...");
                    }
                    // end - len is the first index not yet written. With capacity 8, pos 3 and 20
                    // bytes at offset 0: 5 bytes fill and flush the buffer, one chunk of 8 goes
                    // out from index 5, and the last 7 from index 13 stay buffered.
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
}
