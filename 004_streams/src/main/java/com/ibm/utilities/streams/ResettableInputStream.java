package com.ibm.utilities.streams;

import java.io.InputStream;

/**
 * A {@link InputStream} whose {@link #reset(Object)} points it at a new source.
 *
 * @param <T> type of the source
 */
public abstract class ResettableInputStream<T> extends InputStream implements ResettableInput<T> {
}
