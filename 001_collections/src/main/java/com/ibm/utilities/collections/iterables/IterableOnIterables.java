/*
 * Flattens an iterable of iterables into one sequence. Each iterator() call walks the outer
 * iterable, turns each inner iterable into an unmodifiable iterator, and joins them through
 * IteratorIterator.
 */
package com.ibm.utilities.collections.iterables;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.iterators.IteratorIterator;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Iterator;

public class IterableOnIterables<T> implements Iterable<T>, Functional.UnaryOperator<Iterable<? extends T>, Iterator<T>>, Functional.Generator<Iterator<T>> {
  private final Iterable<? extends Iterable<? extends T>> delegate;

  public IterableOnIterables(Iterable<? extends Iterable<? extends T>> delegate) {
    assert delegate != null;
    this.delegate = delegate;
  }

  public Iterator<T> generate() {
    return iterator();
  }

  public Iterator<T> iterator() {
    // Passes itself as the operator, so unFct is what converts each inner iterable; every call
    // starts a new traversal.
    return new IteratorIterator<T>(Algorithm.iterator(this, delegate.iterator()));
  }

  public Iterator<T> unFct(Iterable<? extends T> iterable) throws StlException {
    return Collections.unmodifiableIterator(iterable.iterator());
  }
}
