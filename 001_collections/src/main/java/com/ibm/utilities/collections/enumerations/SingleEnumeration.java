/*
 * Returns one object once and then nothing more. A null object gives an empty enumeration because
 * hasMoreElements tests for null.
 */
package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SingleEnumeration<T> implements Enumeration<T> {
	
	private T iObject;

	public SingleEnumeration(T iObject) {
		super();
		this.iObject = iObject;
	}

	public boolean hasMoreElements() {
		return iObject != null;
	}
	
	public T nextElement() {
		if (iObject == null) throw new NoSuchElementException("No more element exists.");
		final T tmpObject = iObject;
		// Clearing the field is what makes later calls report no more elements.
		iObject = null;
		return tmpObject;
	}
}
