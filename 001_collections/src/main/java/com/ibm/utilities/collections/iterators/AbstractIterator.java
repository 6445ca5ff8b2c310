/*
 * Read-ahead adapter over an Iterator: the constructor fetches the first element and every
 * internalNext fetches the following one, so hasNext never touches the delegate. Subclasses
 * override internalHasNext and internalNext to add filtering.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class AbstractIterator<E> implements Iterator<E> {
  /**
   * A private sentinel rather than null marks the end, so null elements from the delegate pass
   * through as ordinary values.
   */
  final protected static Object EOF_MARKER = new Object();
  private Iterator<? extends E> delegate;
  private Object nextObject;

  protected AbstractIterator(Iterator<? extends E> delegate) {
    this.delegate = delegate;
    toNext();
  }

  protected boolean internalHasNext() {
    return nextObject != EOF_MARKER;
  }

  private final void toNext() {
    if (internalHasNext()) {
      if (delegate.hasNext()) {
        nextObject = delegate.next();
      }
      else {
        delegate = null;
        nextObject = EOF_MARKER;
      }
    }
  }

  public boolean hasNext() {
    return this.internalHasNext();
  }

  @SuppressWarnings( { "unchecked" })
  protected E internalNext() {
    Object next = nextObject;
    toNext();
    return (E) next;
  }

  public E next() {
    if (this.internalHasNext()) {
      return this.internalNext();
    }
    throw new NoSuchElementException();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
