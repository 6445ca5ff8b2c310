package com.ibm.utilities.collections.iterators;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A read-only list iterator and enumeration without elements. One raw-typed instance serves every
 * element type, because it never returns an element.
 */
public final class EmptyIterator<T> extends AbstractUnmodifiableListIterator<T> implements Enumeration<T> {
  private static final EmptyIterator SINGLETON = new EmptyIterator();

  @SuppressWarnings("unchecked")
  public static <T> EmptyIterator<T> singleton() {
    return SINGLETON;
  }

  private EmptyIterator() {
  }

  public boolean hasMoreElements() {
    return false;
  }

  public boolean hasNext() {
    return false;
  }

  public boolean hasPrevious() {
    return false;
  }

  public T next() {
    throw new NoSuchElementException();
  }

  public T nextElement() {
    throw new NoSuchElementException();
  }

  public int nextIndex() {
    return 0;
  }

  public T previous() {
    throw new NoSuchElementException();
  }

  public int previousIndex() {
    return -1;
  }
}
