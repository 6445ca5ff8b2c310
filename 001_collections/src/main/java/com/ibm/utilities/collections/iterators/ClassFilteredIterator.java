/*
 * Keeps only elements whose runtime class is cls or a subtype, dropping nulls, then casts them to
 * V. For cls Number over "a", 1, null, 2.5 it yields 1 then 2.5.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;

public class ClassFilteredIterator<K, V> extends AbstractTransformedIterator<K, V> {
  private static final class FilteredIterator<K, V> extends AbstractFilteredIterator<K> {
    private final Class<V> cls;

    @SuppressWarnings("unchecked")
    private FilteredIterator(Iterator<? extends K> stream, Class<V> cls) {
      super(stream);
      this.cls = cls;
      // Runs only after cls is assigned, because accept reads it.
      initToNext();
    }

    protected boolean accept(K next) {
      return next != null && cls.isAssignableFrom(next.getClass());
    }
  }

  public ClassFilteredIterator(Iterator<? extends K> stream, Class<V> cls) {
    super(new FilteredIterator<K, V>(stream, cls));
  }

  @SuppressWarnings("unchecked")
  protected V transform(K element) {
    return (V) element;
  }
}
