/*
 * Turns a Generator into an Iterator, treating null from generate as the end. One value is fetched
 * ahead: the constructor calls generate, and each next returns the held value and calls it again.
 */
package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteratorOnGenerator<T> implements Iterator<T> {
  private final Functional.Generator<? extends T> generator;
  private T next;

  public IteratorOnGenerator(Functional.Generator<? extends T> generator) throws StlException {
    assert generator != null;
    this.generator = generator;
    this.next = generator.generate();
  }

  public boolean hasNext() {
    return (next != null);
  }

  public T next() throws StlException {
    // After a null, generate is not called again and next throws.
    if (this.next == null) {
      throw new NoSuchElementException();
    }
    Object o = this.next;
    this.next = generator.generate();
    return (T) o;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
