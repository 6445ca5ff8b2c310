/*
 * Sends the key and value equality and hash checks of AbstractKeyPair to two EqualsPredicate
 * objects chosen at construction, so equals(pair, other) and hashCode(pair) use those predicates
 * instead of plain Object equality. The four overrides are final, so subclasses can change how a
 * pair is stored but not how it is compared. The copy constructor shares its source's predicates
 * rather than building new ones.
 */
package com.ibm.utilities.collections.cache;

import com.ibm.utilities.collections.EqualsPredicate;

import java.io.Serializable;

/**
 * Abstract implementation of the key pair.
 * 
 */
public abstract class AbstractKeyPairOnEqualsPredicate<K, V> extends AbstractKeyPair<K, V>
	implements Serializable
{
	private static final long serialVersionUID = 85L;
	
	private final EqualsPredicate keyPredicate;
	
	private final EqualsPredicate valuePredicate;
	
	/**
	 * Reuses the source's two predicate objects, so a copy compares and hashes exactly as its
	 * source does.
	 */
	protected AbstractKeyPairOnEqualsPredicate(AbstractKeyPairOnEqualsPredicate<K, V> other)
	{
		this(other.keyPredicate, other.valuePredicate);
	}
	
	protected AbstractKeyPairOnEqualsPredicate(EqualsPredicate keyPredicate, EqualsPredicate valuePredicate)
	{
		// Both predicates are dereferenced on every comparison, so null is ruled out here, though
		// only when assertions are enabled.
		assert keyPredicate != null;
		assert valuePredicate != null;
		this.keyPredicate = keyPredicate;
		this.valuePredicate = valuePredicate;
	}
	
	/**
	 * Calls the key predicate.
	 */
	protected final boolean keyEquals(K key,
		Object other)
	{
		return keyPredicate.equals(key, other);
	}

	/**
	 * Calls the key predicate.
	 */
	protected final int keyHashCode(K key)
	{
		return keyPredicate.hashCode(key);
	}
	
	/**
	 * Calls the value predicate.
	 */
	protected final boolean valueEquals(V value,
		Object other)
	{
		return valuePredicate.equals(value, other);
	}

	/**
	 * Calls the value predicate.
	 */
	protected final int valueHashCode(V value)
	{
		return valuePredicate.hashCode(value);
	}
}
