/*
 * Adapts a ResettableOutputStream to the ServletOutputStream type. Writes, flush, close and reset
 * all go straight on to the delegate, so the delegate decides what reaches the destination and in
 * what order.
 */
package com.ibm.utilities.streams.servlet;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class ResettableServletOutputStream<T>
    extends ServletOutputStream
    implements ResettableOutput<T> {

    private final ResettableOutputStream<? super T> delegate;

    public ResettableServletOutputStream(final ResettableOutputStream<? super T> aOut) {
        // This check runs only with assertions enabled; without them a null delegate is kept and
        // the first call on this stream fails.
        assert aOut != null;
        delegate = aOut;
    }

    @Override
    public void close()
        throws IOException {
        delegate.close();
    }

    @Override
    public void flush()
        throws IOException {
        delegate.flush();
    }

    protected final ResettableOutputStream<? super T> getDelegate() {
        return delegate;
    }

    @Override
    public void reset(final T aOut)
        throws IOException {
        delegate.reset(aOut);
    }

    @Override
    public void write(final byte[] aBuffer, final int aOff, final int aLen)
        throws IOException {
        delegate.write(aBuffer, aOff, aLen);
    }

    @Override
    public void write(final int aByte)
        throws IOException {
        delegate.write(aByte);
    }
}
