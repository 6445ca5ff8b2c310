/*
 * Declares a single get-by-key lookup for values.
 */
package com.ibm.utilities.collections.maps;

public interface MapAccessor<V> {
  public V get(Object key);
}
