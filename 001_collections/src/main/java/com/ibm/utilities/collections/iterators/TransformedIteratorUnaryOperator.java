/*
 * Applies a UnaryOperator's unFct to each delegate element when next is called; its protected
 * constructor is reached through subclasses such as TransformedIterable's inner iterator.
 */
package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;

public class TransformedIteratorUnaryOperator<K, V> extends AbstractTransformedIterator<K, V> {
  private final Functional.UnaryOperator<? super K, ? extends V> functional;

  protected TransformedIteratorUnaryOperator(Iterator<? extends K> delegate, Functional.UnaryOperator<? super K, ? extends V> functional) {
    super(delegate);
    this.functional = functional;
  }

  protected V transform(K element) {
    return functional.unFct(element);
  }
}
