package com.ibm.utilities.collections.cache;

/**
 * Interface for unmodifiable key pairs.
 */
public interface UnmodifiableKeyPair<K, V> extends KeyPair<K, V>, UnmodifiableKey
{
}
