package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Writer;

/**
 * Content that can write itself to a character stream.
 */
public interface Writable {

    /**
     * Writes this content to the given writer, which is left open.
     *
     * @param out the writer to write to
     * @throws IOException if an I/O error occurs
     */
    void write(Writer out) throws IOException;
}
