package com.ibm.utilities.streams.helper;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;

/**
 * Convenience type for wrapping writers. Delegating only
 * {@link #write(char[], int, int)} and {@link #write(String, int, int)} methods
 * do not provide the extra mechanisms to allow drop-in of another
 * {@link java.io.Writer} without spreading type-dependencies into the enclosing type.
 * 
 */
public abstract class AbstractResettableWriter<T> extends
        ResettableWriterAdapter<T> {

    protected AbstractResettableWriter(ResettableWriter<? super T> out) {
        super(out);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // Forwards the range unchanged. Subclasses override these two methods to transform
        // characters.
        this.getDelegate().write(cbuf, off, len);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        // String ranges are forwarded directly, without copying into a char array.
        this.getDelegate().write(str, off, len);
    }

}
