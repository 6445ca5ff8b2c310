package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Enumeration} over the remaining elements of an {@link Iterator}, which it consumes.
 */
public class EnumerationOnIterator<T> implements Enumeration<T> {

	private final Iterator<? extends T> delegate;

	public EnumerationOnIterator(final Iterator<? extends T> delegate) {
		this.delegate = delegate;
	}

	public boolean hasMoreElements() {
		return this.delegate.hasNext();
	}

	public T nextElement() {
		return this.delegate.next();
	}
}
