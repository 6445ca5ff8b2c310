package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Writer;

/**
 * The innermost link of a chain of resettable writers: everything goes to the plain
 * {@link Writer} given to <code>reset(T)</code>. Closing twice closes that writer twice.
 *
 * @param <T> type of the destination writer
 */
public class LeafWriter<T extends Writer> extends ResettableWriter<T> {

    private Writer out;

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void reset(T aOut) {
        out = aOut;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        out.write(cbuf, off, len);
    }
}
