/*
 * List iterator over one element, also usable as an Enumeration. current holds the element before
 * it is consumed and null afterwards, so a null element gives an empty iterator. nextIndex and
 * previousIndex are 0 and -1 before next, 1 and 0 after.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Enumeration;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class SingleElementListIterator<T> implements ListIterator<T>, Enumeration<T> {
  private final T element;
  private T current;

  public SingleElementListIterator(T element) {
    this.element = element;
    this.current = this.element;
  }

  public void add(T newElement) {
    throw new UnsupportedOperationException();
  }

  public boolean hasMoreElements() {
    return hasNext();
  }

  public boolean hasNext() {
    return current != null;
  }

  public boolean hasPrevious() {
    return current == null;
  }

  public T next() {
    if (current == null) {
      throw new NoSuchElementException();
    }
    T o = current;
    current = null;
    return o;
  }

  public T nextElement() {
    return next();
  }

  public int nextIndex() {
    return (current != null) ? 0 : 1;
  }

  public T previous() {
    // previous after next restores the element into current, so a following next returns it again.
    if (current == null) {
      // cheat.
      current = element;
    }
    return current;
  }

  public int previousIndex() {
    return (current == null) ? 0 : -1;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public void set(T element) {
    throw new UnsupportedOperationException();
  }
}
