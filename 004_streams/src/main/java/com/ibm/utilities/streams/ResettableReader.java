package com.ibm.utilities.streams;

import java.io.Reader;

/**
 * A {@link Reader} whose {@link #reset(Object)} points it at a new source.
 *
 * @param <T> type of the source
 */
public abstract class ResettableReader<T> extends Reader implements ResettableInput<T> {
}
