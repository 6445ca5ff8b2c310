package com.ibm.utilities.streams.helper;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;

/**
 * Convenience type for wrapping output streams. Delegating only {@link #write
 * write(int)} and {@link #write(byte[], int, int) write(byte[], int, int)}
 * methods does not provide the extra mechanisms to allow drop-in of another
 * OutputStream without spreading type-dependencies into the enclosing type.
 * 
 */
public abstract class AbstractResettableOutputStream<T> extends
        ResettableOutputStreamAdapter<T> {

    protected AbstractResettableOutputStream(ResettableOutputStream<? super T> out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Forwards the range unchanged. Subclasses override these two methods to transform bytes.
        this.getDelegate().write(b, off, len);
    }

    @Override
    public void write(int v) throws IOException {
        // Single bytes are forwarded as they are, with no buffering at this level.
        this.getDelegate().write(v);
    }
}
