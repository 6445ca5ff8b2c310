/*
 * Builds a map whose every constructor passes the one shared IdentityEqualsPredicate to
 * PrimeMapOnEqualsPredicate as both the key and the value comparison.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.IdentityEqualsPredicate;

import java.util.Map;

/**
 * Extends {@link PrimeMapOnEqualsPredicate} to use key/value equality based on reference equivalence.
 */
public class IdentityPrimeMap<K, V>
  extends PrimeMapOnEqualsPredicate<K, V>
{
  private static final EqualsPredicate IDENTITY_PREDICATE = IdentityEqualsPredicate.SINGLETON;
  private static final long serialVersionUID = 0x55;

  public IdentityPrimeMap() {
    super(IDENTITY_PREDICATE, IDENTITY_PREDICATE);
  }


  public IdentityPrimeMap(int initialCapacity) {
    super(initialCapacity, IDENTITY_PREDICATE, IDENTITY_PREDICATE);
  }


  public IdentityPrimeMap(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor, IDENTITY_PREDICATE, IDENTITY_PREDICATE);
  }

  public IdentityPrimeMap(Map<? extends K,? extends V> data) {
    super(data, IDENTITY_PREDICATE, IDENTITY_PREDICATE);
  }

  @Override
  public IdentityPrimeMap<K, V> clone() {
    // Copies through the map constructor, so the clone is given the same identity predicates as
    // this map.
    return new IdentityPrimeMap<>(this);
  }

  @Override
  protected final K keyClone(K key) {
    // Keys are handed back as the same reference rather than copied, since a copy would never
    // match the original under identity comparison.
    return key;
  }

  @Override
  protected final V valueClone(V value) {
    return value;
  }
}
