package com.ibm.utilities.collections.iterators;

import java.util.Iterator;

/**
 * Lazy access ability.
 * 
 * a mechanism to leverage the existing {@link Iterator}  with lazyness.
 */
public interface LazyIterator<E> extends Iterator<E> {
  /** Note it's possible for the code to return null. */
  public E calculateNext();
}
