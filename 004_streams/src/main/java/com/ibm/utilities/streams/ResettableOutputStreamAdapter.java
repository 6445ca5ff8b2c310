package com.ibm.utilities.streams;

import java.io.IOException;

/**
 * Base of a {@link ResettableOutputStream} that decorates another one. <code>close()</code>,
 * <code>flush()</code> and <code>reset(T)</code> go on to the delegate; writes do not, so each
 * subclass decides what reaches the delegate.
 *
 * @param <T> type of the destination
 */
public abstract class ResettableOutputStreamAdapter<T> extends ResettableOutputStream<T> {

    private final ResettableOutputStream<? super T> delegate;

    protected ResettableOutputStreamAdapter(ResettableOutputStream<? super T> aDelegate) {
        delegate = aDelegate;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    protected final ResettableOutputStream<? super T> getDelegate() {
        return delegate;
    }

    @Override
    public void reset(T out) throws IOException {
        delegate.reset(out);
    }
}
