package com.ibm.utilities.collections.collections;

import java.util.Map;
import java.util.Objects;

/**
 * Helpful abstract base class for map entries. equals and hashCode follow the {@link Map.Entry}
 * contract and, like toString, are computed from getKey() and getValue().
 * 
 */
public abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V>
{
	protected AbstractMapEntry()
	{
	}

	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof Map.Entry))
		{
			return false;
		}
		final Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
		return Objects.equals(getKey(), e.getKey()) && Objects.equals(getValue(), e.getValue());
	}

	public int hashCode()
	{
		// Key hash XOR value hash, with null counted as 0.
		return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
	}

	public String toString()
	{
		return "[" + getKey() + ", " + getValue() + "]";
	}
}
