/*
 * Enumerates a slice of an array in index order, from a start offset for a given count, without
 * checking bounds.
 */
package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class EnumerationOnArray<T> implements Enumeration<T> {
	
	private final T[] delegate;
	private final int endIdx;
	private int curIdx;

		public EnumerationOnArray(final T[] delegate) {
			this(delegate, 0, delegate.length);
		}

		public EnumerationOnArray(final T[] delegate, final int firstElementOffset, final int delegateSize) {
			this.delegate = delegate;
			curIdx = firstElementOffset;
			// endIdx is exclusive. For offset 2 and size 3, the elements at indices 2, 3 and 4 are
			// returned.
			endIdx = curIdx + delegateSize;
		}
		
	public boolean hasMoreElements() {
			return curIdx < endIdx;
	}
	
	public T nextElement() {
			if (curIdx >= endIdx) throw new NoSuchElementException();
			return delegate[curIdx++];
	}		
}
