package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.Unmodifiable;

/**
 * Base interface for unmodifiable collections.
 * 
 */
public interface UnmodifiableCollection<T> extends Collection<T>, Unmodifiable
{
	/**
	 * Clones {@code this} collection. Unmodifiable collections never change, so
	 * {@code this} can be returned as the clone.
	 * @return the clone
	 */
	public UnmodifiableCollection<T> clone();
}
