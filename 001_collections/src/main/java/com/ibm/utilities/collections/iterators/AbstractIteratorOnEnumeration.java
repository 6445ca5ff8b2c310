/*
 * Read-ahead Iterator over an Enumeration: the constructor pulls the first element, each
 * internalNext returns the buffered element and pulls the next, and remove is refused.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Make an iterator out of an enumeration.
 *
 */
public class AbstractIteratorOnEnumeration<E> implements Iterator<E> {
  /**
   * End-of-input sentinel; since it is distinct from null, the enumeration may yield null elements
   * and they are returned normally.
   */
  final protected static Object EOF_MARKER = new Object();
  private Enumeration<? extends E> delegate;
  private Object nextObject;

  protected AbstractIteratorOnEnumeration(Enumeration<? extends E> delegate) {
    this.delegate = delegate;
    toNext();
  }

  public boolean hasNext() {
    return this.internalHasNext();
  }

  protected boolean internalHasNext() {
    return nextObject != EOF_MARKER;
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

  private final void toNext() {
    if (internalHasNext()) {
      if (delegate.hasMoreElements()) {
        nextObject = delegate.nextElement();
      }
      else {
        // Dropping the enumeration once exhausted makes later toNext calls no-ops, because
        // internalHasNext then reports false.
        delegate = null;
        nextObject = EOF_MARKER;
      }
    }
  }
}
