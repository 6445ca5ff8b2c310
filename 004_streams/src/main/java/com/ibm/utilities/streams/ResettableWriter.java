package com.ibm.utilities.streams;

import java.io.Writer;

/**
 * A {@link Writer} whose {@link #reset(Object)} points it at a new destination.
 *
 * @param <T> type of the destination
 */
public abstract class ResettableWriter<T> extends Writer implements ResettableOutput<T> {
}
