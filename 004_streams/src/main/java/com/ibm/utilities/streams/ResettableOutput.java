package com.ibm.utilities.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * An output that one instance can write to one destination after another. The lifecycle is
 * <code>reset(T)</code>, writes, <code>close()</code>, then <code>reset(T)</code> again.
 *
 * @param <T> type of the destination
 */
public interface ResettableOutput<T> extends Closeable {

    /**
     * Points this output at a new destination.
     *
     * @param out the destination written to until the next <code>close()</code>
     * @throws IOException if an I/O error occurs
     */
    void reset(T out) throws IOException;
}
