package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Reader;

/**
 * The innermost link of a chain of resettable readers: everything is read from the plain
 * {@link Reader} given to <code>reset(Reader)</code>. Closing twice closes that reader twice.
 */
public class LeafReader extends ResettableReader<Reader> {

    private Reader in;

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return in.read(cbuf, off, len);
    }

    @Override
    public void reset(Reader aIn) {
        in = aIn;
    }
}
