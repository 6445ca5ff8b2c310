/*
 * Turns an iterator of map entries into an iterator of their keys, calling getKey on each entry as
 * next is reached; createInstance infers the type arguments.
 */
package com.ibm.utilities.collections.iterators;

import java.util.Iterator;
import java.util.Map;

public class KeyIterator<K, E extends Map.Entry<? extends K, ?>> extends AbstractTransformedIterator<E, K> {
  public static final <K, E extends Map.Entry<K, ?>> KeyIterator<K, E> createInstance(Iterator<E> delegate) {
    return new KeyIterator<K, E>(delegate);
  }

  protected KeyIterator(Iterator<? extends E> delegate) {
    super(delegate);
  }

  protected K transform(E element) {
    return element.getKey();
  }
}
