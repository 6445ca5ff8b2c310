package com.ibm.utilities.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * An input that one instance can read from one source after another. The lifecycle is
 * <code>reset(T)</code>, reads, <code>close()</code>, then <code>reset(T)</code> again.
 *
 * @param <T> type of the source
 */
public interface ResettableInput<T> extends Closeable {

    /**
     * Points this input at a new source.
     *
     * @param in the source read from until the next <code>close()</code>
     * @throws IOException if an I/O error occurs
     */
    void reset(T in) throws IOException;
}
