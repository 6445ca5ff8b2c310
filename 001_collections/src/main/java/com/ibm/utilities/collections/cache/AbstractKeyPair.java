package com.ibm.utilities.collections.cache;

import com.ibm.utilities.collections.hash.Hash;
import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;
import java.util.Map;

/**
 * Abstract implementation of the key pair. Do not extend directly; extend
 * {@link AbstractKeyPairOnEqualsPredicate} instead.
 * @see AbstractKeyPairOnEqualsPredicate
 * 
 */
public abstract class AbstractKeyPair<K, V> implements KeyPair<K, V>, Serializable
{
	private static final long serialVersionUID = 85L;

	/**
	 * A null key or value hashes to zero.
	 */
	private static final int getObjectHash(Object o)
	{
		return (o != null) ? o.hashCode() : 0;
	}
	
	private static final String objectToString(Object o)
	{
		return String.valueOf(o);
	}
	
	protected AbstractKeyPair()
	{
	}

	/**
	 * Returns an unmodifiable snapshot, so the result can be kept as a key while this pair
	 * changes.
	 */
	public abstract UnmodifiableKeyPair<K, V> clone();

	private final String entryToString(Map.Entry<K, V> entry)
	{
		return "[" + keyToString(entry.getKey())+ ", " + valueToString(entry.getValue()) + "]";
	}
			
	/**
	 * Two key pairs are equal only if the first argument is the key pair and the second
	 * is an instance of {@code Map.Entry} whose key and value are equal to the first
	 * argument's key and value.
	 * @param pair the first (key pair) argument
	 * @param other the second (map entry) argument
	 * @return {@code true} if the arguments are equal; {@code false} otherwise
	 */
	protected final boolean equals(AbstractKeyPair<K, V> pair,
		Object other)
	{
		// Any Map.Entry can compare equal, not only key pairs, if its key and value match under
		// keyEquals and valueEquals.
		if (pair == other) {
			return true;
		} else if (other instanceof Map.Entry) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) other;
			return keyEquals(getKey(), e.getKey()) && valueEquals(getValue(), e.getValue());
		} else {
			return false;
		}
	}

	/**
	 * Computes the hash code of a key pair. For a key pair {@code pair}, it returns
	 * {@code Hash.hash(keyHashCode(pair.getKey()), valueHashCode(pair.getValue()))}.
	 * @param pair the key pair
	 * @return the hash code
	 */
	protected final int hashCode(AbstractKeyPair<K, V> pair)
	{
		assert pair != null;
		// Hashing goes through the overridable hooks so that it agrees with the equality hooks a
		// subclass supplies.
		return Hash.hash(keyHashCode(pair.getKey()), valueHashCode(pair.getValue()));
	}
	
	protected boolean keyEquals(K key,
		Object other)
	{
		return Algorithm.equal(key, other);
	}

	protected int keyHashCode(K key)
	{
		return getObjectHash(key);
	}
	
	protected String keyToString(K key)
	{
		return objectToString(key);
	}

	public final String toString()
	{
		// Renders as "[key, value]", for example "[a, 1]"; a null shows as "null".
		return entryToString(this);
	}
	
	protected boolean valueEquals(V value,
		Object other)
	{
		return Algorithm.equal(value, other);
	}

	protected int valueHashCode(V value)
	{
		return getObjectHash(value);
	}

	protected String valueToString(V value)
	{
		return objectToString(value);
	}
}
