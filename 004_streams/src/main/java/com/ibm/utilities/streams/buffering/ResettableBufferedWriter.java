package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Layer a temporary buffer on a {@link ResettableWriter}; a
 * {@link #reset(java.lang.Object)} discards the buffer and resets the
 * delegate.
 *
 * @param <T> type to reset this buffer to feed on
 */
public class ResettableBufferedWriter<T> extends BufferedWriterAdapter<T> {

    /**
     * Sends flushed characters straight to the wrapped writer's write.
     */
    private static final class Proxy extends BufferedWriterProxy {

        private final Writer delegate;

        private Proxy(final Writer out, final int aSize) {
            super(aSize);
            assert out != null;
            delegate = out;
        }

        @Override
        protected final void copy(final char[] aBuffer, final int anOffset, final int aLength) throws IOException {
            delegate.write(aBuffer, anOffset, aLength);
        }
    }

    /**
     * Basic way to construct a new instance for platform intrinsic types.
     *
     * @param anOutput destination to write the buffered content to
     * @param aSize buffer size
     */
    public ResettableBufferedWriter(final ResettableWriter<? super T> anOutput, final int aSize) {
        // anOutput serves both as the adapter's delegate for reset and close and as the proxy's
        // write target, so all of them act on one writer.
        super(anOutput, new Proxy(anOutput, aSize));
    }
}
