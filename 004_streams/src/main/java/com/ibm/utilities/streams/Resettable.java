package com.ibm.utilities.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * An object that can be closed and then made ready for reuse.
 */
public interface Resettable extends Closeable {

    /**
     * Prepares this instance to be used again, discarding its state.
     *
     * @throws IOException if an I/O error occurs
     */
    void reset() throws IOException;
}
