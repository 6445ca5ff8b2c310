package com.ibm.utilities.collections.cache;

import java.util.Map;

/**
 * Interface for modifiable key pairs.
 */
public interface ModifiableKeyPair<K, V> extends KeyPair<K, V>, ModifiableKey 
{
	/**
	 * Sets the key and value of {@code this} to the key and value of {@code entry}.
	 * @param entry the new key and value pair
	 */
	public void set(Map.Entry<? extends K, ? extends V> entry);
	
	/**
	 * Sets the key and value of {@code this} to the given {@code key} and {@code value}.
	 * @param key the new key
	 * @param value the new value
	 */
	public void set(K key, V value);

	/**
	 * Sets the key.
	 * @param key the new key
	 * @return the old key
	 */
	public K setKey(K key);
	
	/**
	 * Sets the value.
	 * @param value the new value
	 * @return the old value
	 */
	public V setValue(V value);
}
