/*
 * Lazily maps a source iterable through a unary operator: every iterator() call starts a new
 * TransformedIterator over a fresh source iterator, and the operator runs on each next() without
 * caching results.
 */
package com.ibm.utilities.collections.iterables;

import com.ibm.utilities.collections.iterators.TransformedIteratorUnaryOperator;
import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;

public class TransformedIterable<K, V> implements Iterable<V> {
  /**
   * Inner class so each instance reads the enclosing delegate and operator; remove goes through to
   * the source iterator.
   */
  private final class TransformedIterator extends TransformedIteratorUnaryOperator<K, V> {
    private TransformedIterator() {
      super(TransformedIterable.this.delegate.iterator(), TransformedIterable.this.operator);
    }
  }

  private final Functional.UnaryOperator<? super K, ? extends V> operator;
  private final Iterable<? extends K> delegate;

  public TransformedIterable(Iterable<? extends K> delegate, Functional.UnaryOperator<? super K, ? extends V> operator) {
    this.delegate = delegate;
    this.operator = operator;
  }

  public Iterator<V> iterator() {
    return new TransformedIterator();
  }
}
