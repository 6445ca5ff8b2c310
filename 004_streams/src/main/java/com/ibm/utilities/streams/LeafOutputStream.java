package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The innermost link of a chain of resettable output streams: everything goes to the plain
 * {@link OutputStream} given to <code>reset(T)</code>. Closing twice closes that stream twice.
 *
 * @param <T> type of the destination stream
 */
public class LeafOutputStream<T extends OutputStream> extends ResettableOutputStream<T> {

    private OutputStream out;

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
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }
}
