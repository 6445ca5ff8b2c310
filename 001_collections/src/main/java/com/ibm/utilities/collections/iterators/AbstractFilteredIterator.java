/*
 * Base for iterators that skip elements rejected by accept, holding the next accepted element one
 * step ahead of the caller on top of AbstractIterator's own read-ahead. Because accept first runs
 * inside initToNext, subclasses must assign the fields accept reads and then call initToNext in
 * their constructor.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;

public abstract class AbstractFilteredIterator<E> extends AbstractIterator<E> {
  private Object nextObject;

  protected AbstractFilteredIterator(Iterator<? extends E> delegate) {
    super(delegate); // already touched ahead one more :(.
  }

  @SuppressWarnings("unchecked")
  protected abstract boolean accept(E next);

  protected final void initToNext() {
    toNext();
  }

  @Override
  protected boolean internalHasNext() {
    return nextObject != EOF_MARKER;
  }

  @SuppressWarnings( { "unchecked" })
  @Override
  protected E internalNext() {
    Object next = nextObject;
    toNext();
    return (E) next;
  }

  private final void toNext() {
    while (super.internalHasNext()) {
      Object obj = super.internalNext();
      if (accept((E) obj)) {
        nextObject = obj;
        return;
      }
    }
    nextObject = EOF_MARKER;
  }
}
