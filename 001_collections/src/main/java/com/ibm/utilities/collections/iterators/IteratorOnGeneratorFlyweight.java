/*
 * Generator-backed iterator that passes the same stored param to every generate call. The
 * constructor fetches the first value, each next fetches the one after, and a null result ends
 * iteration for good.
 */
package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteratorOnGeneratorFlyweight<T, P> implements Iterator<T> {
  /**
   * Fixed at construction and reused for every generate call.
   */
  private final P param;
  private final Functional.GeneratorFlyweight<? extends T, ? super P> generator;
  private T next;

  public IteratorOnGeneratorFlyweight(Functional.GeneratorFlyweight<? extends T, ? super P> generator, P param) {
    assert generator != null;
    this.generator = generator;
    this.param = param;
    this.next = this.generator.generate(this.param);
  }

  public boolean hasNext() {
    return (next != null);
  }

  public T next() {
    if (this.next == null) {
      throw new NoSuchElementException();
    }
    Object o = this.next;
    this.next = generator.generate(param);
    return (T) o;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
