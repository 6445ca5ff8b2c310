/*
 * Static factories for lazy iterable views: combine joins several iterables end to end through
 * IterableOnIterables, and transform either keeps only elements of a class or maps each element
 * through an operator.
 */
package com.ibm.utilities.collections.iterables;

import com.ibm.utilities.collections.lists.Lists;
import com.ibm.utilities.collections.stl.Functional;

public class Iterables {
  @SuppressWarnings("unchecked")
  public static final <T> Iterable<T> combine(Iterable<? extends Iterable<? extends T>> iterable) {
    return new IterableOnIterables<T>(iterable);
  }

  @SuppressWarnings("unchecked")
  public static final <T> Iterable<T> combine(Iterable<? extends T>... iterable) {
    // Wraps the array in a list and delegates to the single-iterable combine; the two-argument
    // form below does the same with its pair.
    return combine(Lists.unmodifiableList(iterable));
  }

  @SuppressWarnings("unchecked")
  public static final <T> Iterable<T> combine(Iterable<? extends T> iterable0, Iterable<? extends T> iterable1) {
    return combine(Lists.unmodifiableList(iterable0, iterable1));
  }

  /**
   * Unmodifiable. 
   */
  public static final <K, V> Iterable<V> transform(Iterable<? extends K> iterable, Class<V> cls) {
    return new ClassFilteredIterable<K, V>(iterable, cls);
  }

  public static final <K, V> Iterable<V> transform(Iterable<? extends K> iterable, Functional.UnaryOperator<? super K, ? extends V> fct) {
    return new TransformedIterable<K, V>(iterable, fct);
  }
}
