package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * A {@link ResettableWriter} layering a temporary buffer, represented by a
 * {@link BufferedWriterProxy}, on a resettable delegate of type {@code <T>}.
 *
 * @param <T> type of parameter type to {@link #reset(Object)}
 */
public class BufferedWriterAdapter<T> extends ResettableWriter<T> {

    /**
     * Target of reset and close. ResettableBufferedWriter passes one object as both this delegate
     * and the proxy's write target.
     */
    private final ResettableOutput<? super T> delegate;
    private final BufferedWriterProxy proxy;

    /**
     * Construct a whole new instance from parameter values given.
     *
     * @param aDelegate delegate to write buffer contents to
     * @param aProxy representative for the buffered one
     *
     * @throws AssertionError in case of a {@code null} parameter
     */
    public BufferedWriterAdapter(final ResettableOutput<? super T> aDelegate, final BufferedWriterProxy aProxy) {
        super();
        assert aProxy != null;
        assert aDelegate != null;
        delegate = aDelegate;
        proxy = aProxy;
    }

    @Override
    public final Writer append(char c) throws IOException {
        // The char widens to int, so this resolves to proxy.write(int).
        proxy.write(c);
        return this;
    }

    @Override
    public final Writer append(CharSequence csq, int start, int end) throws IOException {
        // Writer.append takes an end index, but the proxy takes a length. For example, start 2 and
        // end 5 write 3 characters.
        proxy.write(csq, start, end - start);
        return this;
    }

    /**
     * Cleanup routine to be called before disposing off this buffered writer.
     * Implies flushing the temporary buffer and closing the {@link #delegate}.
     */
    @Override
    public void close() throws IOException {
        // The proxy is listed first because its close flushes buffered characters into the
        // delegate, which must still be open at that point.
        Utils.close(proxy, delegate);
    }

    /**
     * Forces any buffered output characters to be written out by the {@link #proxy}.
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
        // The proxy is reset first so stale buffered characters are dropped rather than written to
        // the new source.
        proxy.reset();
        delegate.reset(source);
    }

    /**
     * Writes to the internal buffer.
     * <p>
     * If more content than expressed by the buffer's capacity is set to get
     * written the content is handed over in chunks of the buffer's size.
     * <p>
     * Concurrent access from multiple threads is not thread safe.
     */
    @Override
    public final void write(final char[] aBuffer, final int anOffset, final int aLength) throws IOException {
        proxy.write(aBuffer, anOffset, aLength);
    }

    @Override
    public final void write(final int c) throws IOException {
        // The proxy's char cast keeps only the low 16 bits of c.
        proxy.write(c);
    }

    @Override
    public final void write(final String str, final int off, final int len) throws IOException {
        proxy.write(str, off, len);
    }
}
