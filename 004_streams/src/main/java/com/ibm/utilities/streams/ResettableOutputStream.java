package com.ibm.utilities.streams;

import java.io.OutputStream;

/**
 * A {@link OutputStream} whose {@link #reset(Object)} points it at a new destination.
 *
 * @param <T> type of the destination
 */
public abstract class ResettableOutputStream<T> extends OutputStream implements ResettableOutput<T> {
}
