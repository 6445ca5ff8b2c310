package com.ibm.utilities.collections.maps;

import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * Implements {@link MapEx} using a hash-based algorithm for setting
 * and access map key/value entries.
 */
public class HashMapEx
  extends HashedMap
  implements MapEx
{
  protected HashMapEx() {
    super();
  }

  @Override
  public Map.Entry entry(Object key) {
    // Hands back the map's own entry for the key, without iterating the entry set.
    return getEntry(key);
  }
}
