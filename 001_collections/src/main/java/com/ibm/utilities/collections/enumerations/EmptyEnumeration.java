package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An {@link Enumeration} without elements. One raw-typed instance serves every element type.
 */
public class EmptyEnumeration<T> implements Enumeration<T> {

	private static final EmptyEnumeration SINGLETON = new EmptyEnumeration();

	@SuppressWarnings("unchecked")
	public static <T> EmptyEnumeration<T> singleton() {
		return SINGLETON;
	}

	public boolean hasMoreElements() {
		return false;
	}

	public T nextElement() {
		throw new NoSuchElementException();
	}
}
