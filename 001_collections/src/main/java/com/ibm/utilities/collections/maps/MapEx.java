package com.ibm.utilities.collections.maps;

import java.util.Map;

/**
 * An interface designed for the {@link Map} paradigm to allow
 * access to to an underlying {@link Entry} without having to
 * iterate the set view.<p>
 */
public interface MapEx<K, V>
  extends Map<K, V>
{
  /**
   * Gets the underlying entry for the given key.
   *
   * @param key the {@link Object} that represents the key.
   *
   * @return the {@link Entry} representing the given key.
   *
   * @see HashMapEx#entry(Object)
   */
  public Map.Entry<K, V> entry(Object key);
}
