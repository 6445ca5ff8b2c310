/*
 * Base for iterators that refuse removal: remove is final and always throws
 * UnsupportedOperationException.
 */
package com.ibm.utilities.collections.iterators;

public abstract class AbstractUnmodifiableIterator<T> implements UnmodifiableIterator<T> {
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
