package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content that can write itself to a byte stream.
 */
public interface Streamable {

    /**
     * Writes this content to the given stream, which is left open.
     *
     * @param out the stream to write to
     * @throws IOException if an I/O error occurs
     */
    void write(OutputStream out) throws IOException;
}
