package com.ibm.utilities.collections.cache;

import java.util.Map;

/**
 * Interface for key pairs.
 */
public interface KeyPair<K, V> extends Key, Map.Entry<K, V>
{
	/**
	 * Creates an unmodifiable key pair from {@code this}.
	 * @return the unmodifiable clone
	 */
	public UnmodifiableKeyPair<K, V> clone();
}
