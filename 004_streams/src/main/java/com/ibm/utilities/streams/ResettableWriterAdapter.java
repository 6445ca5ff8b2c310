package com.ibm.utilities.streams;

import java.io.IOException;

/**
 * Base of a {@link ResettableWriter} that decorates another one. <code>close()</code>,
 * <code>flush()</code> and <code>reset(T)</code> go on to the delegate; writes do not, so each
 * subclass decides what reaches the delegate.
 *
 * @param <T> type of the destination
 */
public abstract class ResettableWriterAdapter<T> extends ResettableWriter<T> {

    private final ResettableWriter<? super T> delegate;

    protected ResettableWriterAdapter(ResettableWriter<? super T> aDelegate) {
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

    protected final ResettableWriter<? super T> getDelegate() {
        return delegate;
    }

    @Override
    public void reset(T out) throws IOException {
        delegate.reset(out);
    }
}
