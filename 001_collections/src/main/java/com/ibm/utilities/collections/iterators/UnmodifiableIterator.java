package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.Unmodifiable;

import java.util.Iterator;

/**
 * Marks an iterator as unmodifiable.
 */
public interface UnmodifiableIterator<T> extends Iterator<T>, Unmodifiable {
}
