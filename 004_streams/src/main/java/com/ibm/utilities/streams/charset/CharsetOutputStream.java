package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Convert between bytes and unicode characters.
 *
 * @param <T>
 *            the writer context type
 */
public class CharsetOutputStream<T> extends ResettableOutputStream<T> implements WritableByteChannel {
    private static final String LOG_CLASS = CharsetOutputStream.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Creates a new {@link ResettableOutputStream} instance that will convert objects of type byte[].
     *
     * @param <T>
     *                the generic type of the writer
     * @param out
     *                the context-type writer to assign
     * @param charset
     *                the character set to use
     * @param bufferSize
     *                the size of the decoding buffer; must be greater than zero.
     * @return a {@link CharsetOutputStream} instance; must not be null.
     */
    public static final <T> ResettableOutputStream<T> newInstance(final ResettableWriter<? super T> out, final Charset charset, final int bufferSize) {
        return new CharsetOutputStream<T>(out, charset, bufferSize);
    }

    private final ResettableWriter<? super T> delegate;
    private final CharsetDecoder decoder;
    private final ByteBuffer inBuffer;
    private final CharBuffer outBuffer;
    /**
     * Stays false until reset, which must come before any write.
     */
    private boolean bIsOpen = false;
    private static final int MAX_BYTES_PER_CHAR = 5;
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Creates a {@link CharsetOutputStream} that decodes bytes with its own {@link CharsetDecoder} for the provided character set.
     *
     * @param aDelegate
     *                the backing char delegate
     * @param aCharset
     *                the character set to use
     * @param aSize
     *                the size of the decoding buffer; must be greater than zero.
     */
    public CharsetOutputStream(final ResettableWriter<? super T> aDelegate, final Charset aCharset, final int aSize) {
        assert aDelegate != null;
        assert aCharset != null;
        assert aSize > 0;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "CharsetOutputStream(aDelegate, aCharset, aSize)", new Object[] {
                    aDelegate.getClass(), aCharset.getClass(), Integer.valueOf(aSize)
            });
        }

        delegate = aDelegate;
        decoder = aCharset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);

        // At least 5 bytes, so the input buffer can hold a whole encoded character. Otherwise a
        // partial sequence could fill it and never decode. For example, aSize 1 becomes 5.
        final int size = Math.max(aSize, MAX_BYTES_PER_CHAR);

        inBuffer = ByteBuffer.allocate(size);
        // Heap-allocated so that array() is available when writing decoded characters to the
        // delegate.
        outBuffer = CharBuffer.allocate(size);
        assert outBuffer.hasArray();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "CharsetOutputStream(aDelegate, aCharset, aSize)", getClass());
        }
    }

    /**
     * Closes the delegate for writing and closes this character decoder.
     *
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException {
        assert outBuffer.position() == 0;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }

        if (bIsOpen) {
            // The final decode passes endOfInput true, so an incomplete trailing sequence is
            // replaced rather than kept. Only an open stream does this, so the delegate is closed
            // at most once.
            inBuffer.flip();

            try {
                decoder.decode(inBuffer, outBuffer, true);
                decoder.flush(outBuffer);

                write(outBuffer);
            } finally {
                bIsOpen = false;
                delegate.close();
            }
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Writes pending to the registered {@link ResettableOutputStream#delegate}.
     *
     * @see java.io.Writer#flush()
     */
    @Override
    public void flush() throws IOException {
        assert bIsOpen;
        assert outBuffer.position() == 0;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "flush()");
        }

        internalFlush();
        delegate.flush();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flush()");
        }
    }

    /**
     * Decoding with endOfInput false leaves a trailing partial sequence in inBuffer. compact()
     * moves it to the front so the next bytes complete it. Clearing outBuffer keeps its position
     * at 0, as the public methods assert.
     */
    private final void internalFlush() throws IOException {
        // The buffer is now ready for reading...
        inBuffer.flip();

        decoder.decode(inBuffer, outBuffer, false);
        write(outBuffer);

        outBuffer.clear();

        inBuffer.compact();
    }

    /** Indicates if the input stream is open. */
    @Override
    public boolean isOpen() {
        return bIsOpen;
    }

    /**
     * Resets this character decoder for a new stream.
     *
     * @see com.ibm.utilities.streams.Resettable#reset()
     */
    @Override
    public void reset(final T out) throws IOException {
        // Requires the previous stream to be closed. The decoder state and both buffers are
        // cleared before the delegate is switched.
        assert !bIsOpen;

        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] {
                    out
            });
        }

        decoder.reset();

        inBuffer.clear();
        outBuffer.clear();

        delegate.reset(out);

        bIsOpen = true;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /** @see java.io.Writer#write(char[], int, int) */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        assert bIsOpen;
        assert b != null;
        assert off >= 0;
        assert off + len <= b.length;
        assert inBuffer.hasRemaining();
        assert outBuffer.position() == 0;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b, off, len)", new Object[] {
                    off, len
            });
        }

        int remaining = len;
        while (remaining > 0) {
            // Bounded by the free space. A full buffer is flushed at once, so the next pass has
            // room again.
            final int copy = Math.min(remaining, inBuffer.remaining());
            assert copy > 0;

            inBuffer.put(b, off + len - remaining, copy);

            // Bytes are decoded only when the buffer fills, on flush, or on close.
            if (!inBuffer.hasRemaining()) {
                internalFlush();
            }

            remaining -= copy;
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b, off, len)");
        }
    }

    @Override
    public int write(final ByteBuffer src) throws IOException {
        assert bIsOpen;
        assert src != null;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(src)", new Object[] {
                    src.getClass()
            });
        }

        final int remaining = src.remaining();

        // src must be array-backed. All of its remaining bytes are taken and their count is
        // returned.
        write(src.array(), src.arrayOffset() + src.position(), remaining);
        src.position(src.position() + remaining);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(src)", Integer.valueOf(remaining));
        }

        return remaining;
    }

    /**
     * position is the number of characters decoded since the last clear. This method writes them
     * but does not clear, so callers clear afterward.
     */
    private final int write(final CharBuffer out) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(out)", new Object[] {
                    out.getClass()
            });
        }

        final int position = out.position();

        if (position > 0) {
            if (bIsLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "write(out)", "Flushing [{0}] characters to the delegate.", Integer.valueOf(position));
            }

            delegate.write(out.array(), out.arrayOffset(), position);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(out)", Integer.valueOf(position));
        }

        return position;
    }

    /** @see java.io.Writer#write(int) */
    @Override
    public void write(final int c) throws IOException {
        assert bIsOpen;
        assert inBuffer.hasRemaining();

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b)", new Object[] {
                    c
            });
        }

        // Only the low 8 bits of c are kept.
        inBuffer.put((byte)c);

        if (!inBuffer.hasRemaining()) {
            internalFlush();
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b)");
        }
    }
}
