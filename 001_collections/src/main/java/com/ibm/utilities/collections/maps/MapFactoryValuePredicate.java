/*
 * Hands out a new SmallMapValuePredicate on each call, every one built with the value predicate
 * given at construction; the capacity overload also passes its initial capacity through.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.EqualsPredicate;

import java.util.Map;

public class MapFactoryValuePredicate
  implements Collections.MapFactory
{

  private final EqualsPredicate valuePred;

  public MapFactoryValuePredicate(EqualsPredicate valuePred) {
    this.valuePred = valuePred;
  }

  @Override
  public <K, V> Map<K, V> newMap() {
    return new SmallMapValuePredicate<K, V>(valuePred);
  }

  @Override
  public <K, V> Map<K, V> newMap(int initialCapacity) {
    return new SmallMapValuePredicate<K, V>(valuePred, initialCapacity);
  }
}
