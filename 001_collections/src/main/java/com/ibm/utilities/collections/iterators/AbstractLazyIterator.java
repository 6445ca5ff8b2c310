/*
 * Iterator whose elements come from calculateNext on demand, caching at most one computed element
 * between hasNext and next; a null result means no element, so null values cannot be delivered.
 */
package com.ibm.utilities.collections.iterators;

import java.util.NoSuchElementException;

/**
 * <P>
 * This abstract class is a minimal calculated iterator.
 * </P>
 */
public abstract class AbstractLazyIterator<E> implements LazyIterator<E> {
  private E iNextResolvedObject = null;

  public boolean hasNext() {
    if (iNextResolvedObject != null) {
      return true;
    }
    else {
      // With nothing cached, every hasNext call asks calculateNext again, even after an earlier
      // null.
      iNextResolvedObject = calculateNext();
      return iNextResolvedObject != null;
    }
  }

  public E next() {
    if (hasNext()) {
      try {
        return iNextResolvedObject;
      }
      finally {
        iNextResolvedObject = null;
      }
    }
    else {
      throw new NoSuchElementException();
    }
  }

  public void remove() {
    throw new UnsupportedOperationException("This iterator is read-only.");
  }
}
