/*
 * A key pair whose key and value can be replaced, with a hash code computed lazily and cached
 * until the next change. Each setter resets the cache to zero, and hashCode recomputes it on
 * demand through the inherited predicate-based hash. clone takes a snapshot into a nested
 * immutable pair that copies the key and value, captures the current hash and shares the same
 * predicates. As a result, later changes to the source do not affect earlier clones.
 */
package com.ibm.utilities.collections.cache;

import com.ibm.utilities.collections.DefaultEqualsPredicate;
import com.ibm.utilities.collections.EqualsPredicate;

import java.io.Serializable;
import java.util.Map;

/**
 * A modifiable key pair.
 * 
 */
public class ModifiableKeyPairImpl<K, V> extends AbstractKeyPairOnEqualsPredicate<K, V>
	implements ModifiableKeyPair<K, V>, Serializable
{
	/**
	 * Immutable snapshot made only by clone(). Its key, value and hash are fixed at construction,
	 * while equality still goes through the shared predicates.
	 */
	private static final class UnmodifiableKeyPairImpl<K2, V2> extends AbstractKeyPairOnEqualsPredicate<K2, V2>
		implements UnmodifiableKeyPair<K2, V2>, Serializable
	{
		private static final long serialVersionUID = 85L;

		private final int hashCode;

		private final K2 key;

		private final V2 value;
		
		private UnmodifiableKeyPairImpl(ModifiableKeyPairImpl<K2, V2> source)
		{
			super(source);
			key = source.getKey();
			value = source.getValue();
			// Calling source.hashCode() here also fills the source's cache. The value is stored so
			// that this snapshot never recomputes it.
			hashCode = source.hashCode();
		}
	
		public final UnmodifiableKeyPair<K2, V2> clone()
		{
			// Nothing in this pair can change, so it serves as its own clone.
			return this;
		}
		
		public final boolean equals(Object other)
		{
			return equals(this, other);
		}

		public final K2 getKey()
		{
			return key;
		}

		public final V2 getValue()
		{
			return value;
		}
		
		public final int hashCode()
		{
			return hashCode;
		}
		
		public final V2 setValue(V2 newValue)
		{
			// The snapshot must not change, so replacing its value is refused.
			throw new UnsupportedOperationException();
		}
	}
	private static final EqualsPredicate DEFAULT_PREDICATE = DefaultEqualsPredicate.SINGLETON;
	
	private static final long serialVersionUID = 85L;

	/**
	 * Zero means not yet computed. A pair whose real hash is zero is therefore recomputed on every
	 * call, which costs time but still gives the right answer.
	 */
	private int hashCode;

	private K key;

	private V value;
	
	public ModifiableKeyPairImpl()
	{
		// With no key or value given, both fields start as null and the default predicate is used
		// for both.
		this(DEFAULT_PREDICATE, DEFAULT_PREDICATE);
	}
	
	public ModifiableKeyPairImpl(EqualsPredicate keyPredicate,
		EqualsPredicate valuePredicate)
	{
		super(keyPredicate, valuePredicate);
	}

	public ModifiableKeyPairImpl(K key,
		V value)
	{
		this(key, value, DEFAULT_PREDICATE, DEFAULT_PREDICATE);
	}

	public ModifiableKeyPairImpl(K key,
		V value,
		EqualsPredicate keyPredicate,
		EqualsPredicate valuePredicate)
	{
		super(keyPredicate, valuePredicate);
		this.key = key;
		this.value = value;
	}

	/**
	 * Each call allocates a new snapshot, so two clones taken between changes are equal but not
	 * the same object.
	 */
	public final UnmodifiableKeyPair<K, V> clone()
	{
		return new UnmodifiableKeyPairImpl<K, V>(this);
	}

	public final boolean equals(Object other)
	{
		return equals(this, other);
	}
	
	public final K getKey()
	{
		return key;
	}

	public final V getValue()
	{
		return value;
	}

	/**
	 * The hash code is cached; a value of zero means it must be recomputed.
	 */
	public final int hashCode()
	{
		if (hashCode == 0) {
			hashCode = hashCode(this);
		}
		return hashCode;
	}

	public final void set(Map.Entry<? extends K, ? extends V> entry)
	{
		assert entry != null;
		set(entry.getKey(), entry.getValue());
	}
		
	public final void set(K newKey,
		V newValue)
	{
		key = newKey;
		value = newValue;
		// The key and value changed, so the cached hash is now stale. Zero forces hashCode to
		// recompute it.
		hashCode = 0;
	}
	
	public final K setKey(K newKey)
	{
		// The old key is saved before the field is overwritten so it can be returned, as the
		// interface requires.
		K key2 = key;
		key = newKey;
		hashCode = 0;
		return key2;
	}

	public final V setValue(V newValue)
	{
		V value2 = value;
		value = newValue;
		hashCode = 0;
		return value2;
	}
}
