/*
 * Extends the refusal to ListIterator's add and set, both final and throwing
 * UnsupportedOperationException, leaving subclasses to supply navigation only.
 */
package com.ibm.utilities.collections.iterators;

import java.util.ListIterator;

public abstract class AbstractUnmodifiableListIterator<T> extends AbstractUnmodifiableIterator<T> implements ListIterator<T> {
  public final void add(T newElement) {
    throw new UnsupportedOperationException();
  }

  public final void set(T element) {
    throw new UnsupportedOperationException();
  }
}
