package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a mechanism to look at the prefix characters from a ResettableOutputStream.
 *
 * @param <T>
 *            the context type
 */
public abstract class AbstractResettablePrefixOutputStream<T> extends ResettableOutputStreamAdapter<T> {
    /**
     * The first length bytes are held back and handed to copy() as a prefix. Everything after them
     * goes straight to the delegate.
     */
    private static final String LOG_CLASS = AbstractResettablePrefixOutputStream.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    private byte[] prefix;
    private final int length;
    private int pos;
    private final ResettableOutputStream<? super T> delegate;
    /**
     * Cached so writes skip the logger check. It is refreshed on every reset.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Creates a {@link AbstractResettablePrefixOutputStream} to inspect characters as they are written.
     *
     * @param aOut
     *                the backing {@link ResettableOutputStream}
     * @param aLength
     *                the maximum number of bytes to inspect
     */
    protected AbstractResettablePrefixOutputStream(final ResettableOutputStream<? super T> aOut, final int aLength) {
        super(aOut);

        this.length = aLength;
        this.delegate = aOut;
    }

    /**
     * Closes this {@link AbstractResettablePrefixOutputStream} and all backing streams.
     *
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }

        // A prefix that was only partly filled is still handed over on close. pos 0 means nothing
        // is buffered, and pos >= length means the prefix was already flushed.
        if ((pos > 0) && (pos < length)) {
            flushBuffer(getBuffer(), 0, pos, pos);
        }

        super.close();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Copies data from the prefix buffer to some form given the provided parameters.
     *
     * @param cbuf
     *                the data buffer
     * @param off
     *                the offset into the data buffer
     * @param l
     *                the number of bytes to copy
     * @return the number of bytes copied
     * @throws IOException
     *                 if an error occurs
     */
    protected abstract int copy(byte[] cbuf, int off, int l) throws IOException;

    /**
     * Flushes the data provided to the delegate given the provided parameters.
     *
     * @param cbuf
     *                the data buffer
     * @param off
     *                the offset into the data buffer
     * @param prefixLen
     *                the number of bytes to copy to the prefix buffer
     * @param totalLen
     *                the total number of bytes that were passed in to some form of write
     * @throws IOException
     *                 if an error occurs
     */
    private final void flushBuffer(final byte[] cbuf, final int off, final int prefixLen, final int totalLen) throws IOException {
        // copy() may take fewer bytes than offered, and whatever it leaves, up to totalLen, goes
        // to the delegate. For example, prefixLen 4, totalLen 10 and copy() returning 3 send 7
        // bytes starting at off + 3.
        assert prefixLen <= totalLen;

        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "flushBuffer(cb, off, prefixLen, totalLen)", new Object[] {
                    cbuf, off, prefixLen, totalLen
            });
        }

        final int copy = copy(cbuf, off, prefixLen);

        // This is to process the remainder of whatever buffer was provided to write.
        if (copy < totalLen) {
            delegate.write(cbuf, off + copy, totalLen - copy);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flushBuffer(cb, off, prefixLen, totalLen)");
        }
    }

    /**
     * Lazily creates the prefix buffer.
     *
     * @return the prefix buffer; guaranteed not to be null.
     */
    private final byte[] getBuffer() {
        if (prefix == null) {
            // Created lazily, so a stream whose first write covers the whole prefix never
            // allocates it.
            prefix = new byte[length];
        }

        return prefix;
    }

    /** Resets the {@link AbstractResettablePrefixOutputStream} */
    @Override
    public void reset(final T out) throws IOException {
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] {
                    out
            });
        }

        super.reset(out);
        // Sets the prefix to be inspected again for the next stream. The prefix buffer itself is
        // kept and reused.
        pos = 0;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /**
     * Writes the provided data to this writer.  If the internal buffer ever gets flushed, the delegate will be written to as well.
     *
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(final byte[] cbuf, final int off, final int len) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] {
                    cbuf, off, len
            });
        }

        if (pos < length) {
            // When the first write covers the whole prefix, copy() reads it straight from the
            // caller's buffer. For example, length 4 and len 10 give copy() 4 bytes and the
            // delegate the remaining 6.
            if ((pos == 0) && (length <= len)) {
                // Optimization: eager write if the length of the user's buffer EQ or GT the buffer.
                flushBuffer(cbuf, off, length, len);
                // Marks the prefix as done so that later writes go directly to the delegate.
                pos = length;
            } else {
                // Accumulate into the prefix buffer until it is full.
                final byte[] buffer = getBuffer();

                final int copy = Math.min(length - pos, len);

                System.arraycopy(cbuf, off, buffer, pos, copy);
                pos += copy;

                if (pos >= length) {
                    // Here pos equals length, because the copy above never overfills the buffer.
                    flushBuffer(buffer, 0, length, pos);

                    if (copy < len) {
                        // Sends the rest of the caller's bytes beyond the prefix. For example,
                        // length 4, pos 2 and len 5 copy 2 bytes, flush the prefix, and send the
                        // other 3 from off + 2.
                        delegate.write(cbuf, off + copy, len - copy);
                    }
                }
            }
        } else {
            delegate.write(cbuf, off, len);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
        }
    }

    /**
     * Writes the provided data to this writer.  If the internal buffer ever gets flushed, the delegate will be written to as well.
     *
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(final int c) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(c)", new Object[] {
                    c
            });
        }

        if (pos < length) {
            final byte[] buffer = getBuffer();

            buffer[pos++] = (byte)c;

            if (pos >= length) {
                flushBuffer(buffer, 0, length, pos);
            }
        } else {
            delegate.write(c);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(c)");
        }
    }
}
