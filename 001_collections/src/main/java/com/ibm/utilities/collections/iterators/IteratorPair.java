/*
 * Chains two iterators into one sequence: delegate is the iterator being read and next the one
 * still waiting, and both become null when nothing is left, which is what hasNext tests.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteratorPair<E> implements Iterator<E> {
  private Iterator<? extends E> delegate;
  private Iterator<? extends E> next;

  public IteratorPair(Iterator<? extends E> first, Iterator<? extends E> second) {
    // Checking hasNext up front skips an empty first iterator, so delegate is only set to an
    // iterator with an element left.
    if (first.hasNext()) {
      this.delegate = first;
      this.next = second;
    }
    else if (second.hasNext()) {
      this.delegate = second;
      this.next = null;
    }
    else {
      this.next = null;
      this.delegate = null;
    }
  }

  public boolean hasNext() {
    return delegate != null;
  }

  public E next() {
    if (delegate != null) {
      Object o = delegate.next();
      if (!delegate.hasNext()) {
        if (next != null && next.hasNext()) {
          delegate = next;
          next = null;
        }
        else {
          next = null;
          delegate = null;
        }
      }
      return (E) o;
    }
    throw new NoSuchElementException();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
