package com.ibm.utilities.collections.maps;

import java.util.Map;

/**
 * A {@link SmallMap} that compares keys by identity instead of via the {@link #equals(Object)}
 * method.
 */
public final class IdentitySmallMap<K, V>
  extends SmallMap<K, V>
{
  public IdentitySmallMap() {
    super();
  }

  public IdentitySmallMap(int initialCapacity) {
    super(initialCapacity);
  }

  public IdentitySmallMap(Map<K, V> m) {
    super(m);
  }

  @Override
  protected int getKeyHash(Object key) {
    // Identity hashing pairs with the == test below; a null key hashes to 0.
    return (key != null) ? System.identityHashCode(key) : 0;
  }

  @Override
  protected boolean keyEquals(Object key1, Object key2) {
    // Keys that are equal but distinct objects are different keys here.
    return (key1 == key2);
  }
}
