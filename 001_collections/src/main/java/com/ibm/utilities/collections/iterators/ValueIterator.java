/*
 * Turns an iterator of map entries into an iterator of their values via getValue on each next;
 * remove passes through to the entry iterator, and createInstance infers the type arguments.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;
import java.util.Map;

public class ValueIterator<V, E extends Map.Entry<?, ? extends V>> extends AbstractTransformedIterator<E, V> {
  public static final <V, E extends Map.Entry<?, V>> ValueIterator<V, E> createInstance(Iterator<E> delegate) {
    return new ValueIterator<V, E>(delegate);
  }

  protected ValueIterator(Iterator<? extends E> delegate) {
    super(delegate);
  }

  protected V transform(E element) {
    return element.getValue();
  }
}
