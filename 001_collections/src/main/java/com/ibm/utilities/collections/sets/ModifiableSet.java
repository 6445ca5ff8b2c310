/*
 * A Set that is also a ModifiableCollection, with clone returning this type.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.collections.ModifiableCollection;

public interface ModifiableSet<T> extends java.util.Set<T>, ModifiableCollection<T> {

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public ModifiableSet<T> clone();
}
