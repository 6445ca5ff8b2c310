package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;

/**
 * A {@link ResettableOutputStream} layering a temporary buffer, represented by
 * a {@link BufferedOutputStreamProxy}, on a resettable delegate of type
 * {@code <T>}.
 * <p>
 * See its sub classes for concrete combinations of delegate and proxy.
 *
 * @param <T> type of parameter type to {@link #reset(Object)}
 */
public class BufferedOutputStreamAdapter<T> extends ResettableOutputStream<T> {

    /**
     * Target of reset and close. ResettableBufferedOutputStream passes one object as both this
     * delegate and the proxy's write target.
     */
    private final ResettableOutput<? super T> delegate;
    private final BufferedOutputStreamProxy proxy;

    /**
     * Construct a whole new instance from parameter values given.
     *
     * @param aDelegate delegate to write buffer contents to
     * @param aProxy representative for the buffered one
     *
     * @throws AssertionError in case of a {@code null} parameter
     */
    public BufferedOutputStreamAdapter(final ResettableOutput<? super T> aDelegate, final BufferedOutputStreamProxy aProxy) {
        super();
        assert aProxy != null;
        assert aDelegate != null;
        delegate = aDelegate;
        proxy = aProxy;
    }

    /**
     * Cleanup routine to be called before disposing off this buffered output
     * stream. Implies flushing the temporary buffer and closing the
     * {@link #delegate}.
     */
    @Override
    public void close() throws IOException {
        // The proxy is listed first because its close flushes buffered bytes into the delegate,
        // which must still be open at that point.
        Utils.close(proxy, delegate);
    }

    /**
     * Forces any buffered output bytes to be written out by the
     * {@link #proxy}.
     * <p>
     * After this method returns, successfully or not, the internal buffer is
     * empty.
     * <p>
     * Concurrent access from multiple threads is not thread safe.
     */
    @Override
    public final void flush() throws IOException {
        proxy.flush();
    }

    /**
     * Prepare the {@link #delegate} to be ready for a new content source. The
     * temporary buffer is reset to empty.
     * <p>
     * Any buffered content not yet flushed is discarded.
     */
    @Override
    public void reset(final T source) throws IOException {
        // The proxy is reset first so stale buffered bytes are dropped rather than written to the
        // new source.
        proxy.reset();
        delegate.reset(source);
    }

    /**
     * Writes to the internal {@link #proxy}.
     * <p>
     * Once the buffer is full, it is flushed. If more content than expressed
     * by the buffer's capacity is set to get written the content is handed
     * over in chunks of the buffer's size.
     * <p>
     * Concurrent access from multiple threads is not thread safe.
     */
    @Override
    public final void write(final byte[] aBuffer, final int anOffset, final int aLength) throws IOException {
        proxy.write(aBuffer, anOffset, aLength);
    }

    @Override
    public final void write(final int b) throws IOException {
        // Only the low 8 bits are kept, as OutputStream.write(int) requires; 0x1FF is written as
        // 0xFF.
        proxy.write((byte) b);
    }
}
