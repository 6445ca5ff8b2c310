package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Keys are known up front, and each value is produced by get. The full map is only built when an
 * operation needs every value.
 */
public abstract class LazyMap<K, V>
  implements Map<K, V>
{
  private Map<K, V> backingMap = null;

  /**
   * Get the map value for a given key.
   *
   * @inheritDoc
   */
  @Override
  public abstract V get(Object key);

  /**
   * Gets all of the keys in the map.
   *
   * @return A collection of all keys in this map.
   */
  protected abstract Collection<K> getKeys();

  @Override
  public boolean containsKey(Object key) {
    // Answered from the keys alone, so no value is computed.
    return getKeys().contains(key);
  }

  @Override
  public boolean isEmpty() {
    return getKeys().isEmpty();
  }

  /**
   * Returns the map's keys as a set, copying them into a new set if they
   * are not already a set.
   *
   * @inheritDoc
   */
  @Override
  public Set<K> keySet() {
    Collection<K> keys = getKeys();
    // A key collection that isn't a Set is copied into a new hash set on every call.
    return (keys instanceof Set<?>) ? ((Set<K>)keys) : Collections.newHashSet(keys);
  }

  @Override
  public int size() {
    return getKeys().size();
  }

  /**************************************************************
   * Methods we have to satisfy the map contract, but that this class
   * can't provide; those that will compute and store in memory all
   * of the underlying values.
   */

  @Override
  public boolean containsValue(Object value) {
    // The first such call computes every value and caches them. Later calls reuse the cache, so
    // keys added to getKeys() afterwards are not seen.
    computeAll();
    return backingMap.containsValue(value);
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    computeAll();
    return backingMap.entrySet();
  }

  @Override
  public Collection<V> values() {
    computeAll();
    return backingMap.values();
  }

  /**************************************************************
   * Methods that we do _not_ support, because of the immutability nature
   * of this class.
   */

  @Override
  public void clear() {
    throw new UnsupportedOperationException("Unmodifiable map");
  }

  @Override
  public V put(K key, V value) {
    throw new UnsupportedOperationException("Unmodifiable map");
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> t) {
    throw new UnsupportedOperationException("Unmodifiable map");
  }

  @Override
  public V remove(Object key) {
    throw new UnsupportedOperationException("Unmodifiable map");
  }

  private void computeAll() {
    // Computes all map values once and stores them as a "real" map.

    if (backingMap != null) {
      // Already computed.
      return;
    }

    Collection<K> keys = getKeys();

    // Sized as keys / 0.75 + 1 so every key fits without a rehash at the default load factor, e.g.
    // 6 keys give capacity 9.
    backingMap = Collections.newHashMap((int) (((double) keys.size() / .75) + 1));

    for (K key: keys) {
      V value = get(key);
      backingMap.put(key, value);
    }
  }
}
