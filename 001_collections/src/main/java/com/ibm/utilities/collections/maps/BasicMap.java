/*
 * Minimal map contract: look up a value by key, and store a key-value pair.
 */
package com.ibm.utilities.collections.maps;

public interface BasicMap<K, V>
{
		V get(Object key);

		void put(K key, V value);
}
