package com.ibm.utilities.collections.maps;

import java.util.SortedMap;

/**
 * Unmodifiable sorted map
 * 
 *
 * @param <K>
 * key type
 * 
 * @param <V>
 * value type
 */
public interface UnmodifiableSortedMap<K,V> extends UnmodifiableMap<K, V>,SortedMap<K,V> {

}
