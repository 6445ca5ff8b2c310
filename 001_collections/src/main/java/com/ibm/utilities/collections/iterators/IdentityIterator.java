/*
 * Pass-through iterator that returns each delegate element unchanged, with remove reaching the
 * delegate.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;

public class IdentityIterator<E> extends AbstractTransformedIterator<E, E> {
  public IdentityIterator(Iterator<? extends E> delegate) {
    super(delegate);
  }

  protected final E transform(E element) {
    return element;
  }
}
