/*
 * Joins a sequence of iterators end to end, skipping empty ones; a null outer reference marks the
 * end and is what hasNext tests.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteratorIterator<E> implements Iterator<E> {
  private Iterator<? extends Iterator<? extends E>> delegate;
  private Iterator<? extends E> nextIterator;

  public IteratorIterator(Iterator<? extends Iterator<? extends E>> delegate) {
    this.delegate = delegate;
    toNext();
  }

  private void toNext() {
    if (delegate != null) {
      while (delegate.hasNext()) {
        nextIterator = delegate.next();
        if (nextIterator.hasNext()) {
          return;
        }
      }
      delegate = null;
      nextIterator = null;
    }
  }

  public boolean hasNext() {
    return delegate != null;
  }

  public E next() {
    if (delegate != null) {
      Object o = nextIterator.next();
      // Advancing as soon as the current inner iterator empties keeps hasNext exact: for [a], [],
      // [b] it yields a, skips the empty one, then b.
      if (!nextIterator.hasNext()) {
        toNext();
      }
      return (E) o;
    }
    throw new NoSuchElementException();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
