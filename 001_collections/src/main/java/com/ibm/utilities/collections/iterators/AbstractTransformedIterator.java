/*
 * Maps each element of a delegate iterator through transform when next() is called; hasNext and
 * remove pass straight to the delegate, and results are not cached.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;

public abstract class AbstractTransformedIterator<K, V> implements Iterator<V> {
  private final Iterator<? extends K> delegate;

  protected AbstractTransformedIterator(Iterator<? extends K> delegate) {
    this.delegate = delegate;
  }

  public boolean hasNext() {
    return delegate.hasNext();
  }

  public V next() {
    return transform(delegate.next());
  }

  public void remove() {
    delegate.remove();
  }

  protected abstract V transform(K element);
}
