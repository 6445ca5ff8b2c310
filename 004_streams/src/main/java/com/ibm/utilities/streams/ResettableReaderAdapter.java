package com.ibm.utilities.streams;

import java.io.IOException;

/**
 * Base of a {@link ResettableReader} that decorates another one. Reads, <code>close()</code> and
 * <code>reset(T)</code> go on to the delegate.
 *
 * @param <T> type of the source
 */
public abstract class ResettableReaderAdapter<T> extends ResettableReader<T> {

    private final ResettableReader<? super T> delegate;

    protected ResettableReaderAdapter(ResettableReader<? super T> aDelegate) {
        delegate = aDelegate;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return delegate.read(cbuf, off, len);
    }

    @Override
    public void reset(T in) throws IOException {
        delegate.reset(in);
    }
}
