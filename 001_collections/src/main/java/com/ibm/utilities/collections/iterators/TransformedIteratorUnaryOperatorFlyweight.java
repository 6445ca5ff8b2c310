/*
 * Maps each delegate element through an operator when next is called, handing the same stored
 * param to every unFct call along with the element; the param is fixed at construction.
 */
package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;

public class TransformedIteratorUnaryOperatorFlyweight<K, V, P> extends AbstractTransformedIterator<K, V> {
  private final Functional.UnaryOperatorFlyweight<? super K, ? extends V, ? super P> functional;
  private final P param;

  protected TransformedIteratorUnaryOperatorFlyweight(Iterator<? extends K> delegate, Functional.UnaryOperatorFlyweight<? super K, ? extends V, ? super P> functional, P param) {
    super(delegate);
    this.functional = functional;
    this.param = param;
  }

  protected V transform(K element) {
    return functional.unFct(element, param);
  }
}
