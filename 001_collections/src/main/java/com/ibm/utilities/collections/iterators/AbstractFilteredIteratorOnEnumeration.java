package com.ibm.utilities.collections.iterators;

import java.util.Enumeration;

/**
 * Base for Enumeration-backed iterators that skip elements rejected by accept, keeping the next
 * accepted element buffered. Subclasses set their own fields first and then call initToNext,
 * because that call runs accept.
 */
public abstract class AbstractFilteredIteratorOnEnumeration<E> extends AbstractIteratorOnEnumeration<E> {
  private Object nextObject;

  protected AbstractFilteredIteratorOnEnumeration(Enumeration<? extends E> delegate) {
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
  protected E internalNext() {
    Object next = nextObject;
    toNext();
    return (E) next;
  }

  private void toNext() {
    while (super.internalHasNext()) {
      Object obj = super.internalNext();
      if (accept((E) obj)) {
        nextObject = obj;
        return;
      }
    }
    // Running out of input without an accepted element stores the sentinel, so hasNext turns false
    // and next throws.
    nextObject = EOF_MARKER;
  }
}
