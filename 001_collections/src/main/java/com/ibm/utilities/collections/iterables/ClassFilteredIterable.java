/*
 * Iterable view that, on each iterator() call, wraps a fresh iterator of the source in a
 * ClassFilteredIterator, so it yields only non-null elements assignable to cls.
 */
package com.ibm.utilities.collections.iterables;

import com.ibm.utilities.collections.iterators.ClassFilteredIterator;

import java.util.Iterator;

public class ClassFilteredIterable<K, V> implements Iterable<V> {
  private final Class<V> cls;
  private final Iterable<? extends K> delegate;

  public ClassFilteredIterable(Iterable<? extends K> collection, Class<V> cls) {
    this.cls = cls;
    this.delegate = collection;
  }

  public Iterator<V> iterator() {
    return new ClassFilteredIterator<K, V>(delegate.iterator(), cls);
  }
}
