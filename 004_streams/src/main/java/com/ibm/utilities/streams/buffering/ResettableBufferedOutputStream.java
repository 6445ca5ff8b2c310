package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Layer a temporary buffer on a {@link ResettableOutputStream}; a
 * {@link #reset(java.lang.Object)} discards the buffer and resets the
 * delegate.
 *
 * @param <T> type to reset this buffer to feed on
 */
public class ResettableBufferedOutputStream<T> extends BufferedOutputStreamAdapter<T> {

    /**
     * Sends flushed bytes straight to the wrapped stream's write.
     */
    private static final class Proxy extends BufferedOutputStreamProxy {

        private final OutputStream delegate;

        private Proxy(final OutputStream out, final int aSize) {
            super(aSize);
            assert out != null;
            delegate = out;
        }

        @Override
        protected final void copy(final byte[] aBuffer, final int anOffset, final int aLength) throws IOException {
            assert aBuffer != null;
            assert anOffset >= 0;
            assert aLength >= 0;
            assert anOffset + aLength <= aBuffer.length;
            delegate.write(aBuffer, anOffset, aLength);
        }
    }

    /**
     * Basic way to construct a new instance for platform intrinsic types.
     *
     * @param anOutput destination to write the buffered content to
     * @param aSize buffer size
     */
    public ResettableBufferedOutputStream(final ResettableOutputStream<? super T> anOutput, final int aSize) {
        // anOutput serves both as the adapter's delegate for reset and close and as the proxy's
        // write target, so buffered bytes, resets and closing all reach the same stream.
        super(anOutput, new Proxy(anOutput, aSize));
    }
}
