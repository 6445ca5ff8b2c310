package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.Modifiable;

/**
 * Base interface for modifiable collections.
 * 
 */
public interface ModifiableCollection<T> extends Collection<T>, Modifiable
{
	/**
	 * Clones {@code this} collection.
	 * @return the clone
	 */
	public  ModifiableCollection<T> clone();
}
