/*
 * Adapts a ResettableInputStream to the servlet input API by forwarding each call to it. The
 * adapter adds only the single-byte read.
 */
package com.ibm.utilities.streams.servlet;

import com.ibm.utilities.streams.ResettableInput;
import com.ibm.utilities.streams.ResettableInputStream;

import java.io.IOException;

import javax.servlet.ServletInputStream;

public class ResettableServletInputStream<T>
    extends ServletInputStream
    implements ResettableInput<T> {

    private final ResettableInputStream<? super T> delegate;

    /**
     * One-byte scratch array reused by every read() call on this instance.
     */
    private final byte[] singleByteBuffer;

    public ResettableServletInputStream(final ResettableInputStream<T> aIn) {
        assert aIn != null;
        delegate = aIn;
        singleByteBuffer = new byte[1];
    }

    @Override
    public int available()
        throws IOException {
        return delegate.available();
    }

    @Override
    public void close()
        throws IOException {
        delegate.close();
    }

    protected final ResettableInputStream<? super T> getDelegate() {
        return delegate;
    }

    @Override
    public void mark(final int aReadLimit) {
        delegate.mark(aReadLimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read()
        throws IOException {

        // The single-byte read goes through the three-argument read, so a subclass that overrides
        // that method also changes this one.
        int count = read(singleByteBuffer, 0, 1);
        // Masking maps a signed byte to 0..255, so byte -1 becomes 255 and is not mistaken for end
        // of stream. Any other count is returned as is, so -1 still signals end of stream.
        return count == 1 ? singleByteBuffer[0] & 0xFF : count;
    }

    @Override
    public int read(final byte[] aBuffer)
        throws IOException {
        return read(aBuffer, 0, aBuffer.length);
    }

    @Override
    public int read(final byte[] aBuffer, final int aOff, final int aLen)
        throws IOException {
        return delegate.read(aBuffer, aOff, aLen);
    }

    /**
     * This is the mark/reset rewind, not the switch to a new source done by reset(T).
     */
    @Override
    public void reset()
        throws IOException {
        delegate.reset();
    }

    @Override
    public void reset(final T aIn)
        throws IOException {
        delegate.reset(aIn);
    }

    @Override
    public long skip(final long aN)
        throws IOException {
        return delegate.skip(aN);
    }
}
