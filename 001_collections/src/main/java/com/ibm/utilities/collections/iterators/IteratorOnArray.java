/*
 * Walks buffer from offset up to offset+length, serving as both Iterator and Enumeration; removal
 * is refused by its base class.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class IteratorOnArray<T> extends AbstractUnmodifiableIterator<T> implements Enumeration<T> {
  private final T[] buffer;
  private int next;
  private final int last;

  public IteratorOnArray(int offset, int length, T[] buffer) {
    next = offset;
    this.last = offset + length;
    this.buffer = buffer;
  }

  public IteratorOnArray(int offset, T[] buffer) {
    // The length runs to the array's end: offset 2 on a five-element array gives length 3 and
    // visits indices 2, 3, 4.
    this(offset, buffer.length - offset, buffer);
  }

  public IteratorOnArray(T[] buffer) {
    this(0, buffer.length, buffer);
  }

  public boolean hasMoreElements() {
    return hasNext();
  }

  public final boolean hasNext() {
    return next < last;
  }

  public final T next() {
    if (next < last) {
      return buffer[next++];
    }
    throw new NoSuchElementException();
  }

  public T nextElement() {
    return next();
  }
}
