/*
 * Narrows the inherited array collection to the window of len elements that begins at off. It
 * overrides every method whose range depends on the window, passing off and len to the inherited
 * scan helpers and to the iterator. Index arguments to get are relative to off. Callers must keep
 * off + len within buffer.length.
 */
package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.iterators.IteratorOnArray;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Iterator;

/**
 * An unmodifiable collection of objects stored in a subarray. See {@code
 * UnmodifiableCollectionOnArray} for details.
 * 
 */
public class UnmodifiableCollectionOnSubArray<T> extends UnmodifiableCollectionOnArray<T>
{
	protected final int off;
	
	protected final int len;

	/**
	 * The window is stored without checks, so its bounds are the caller's responsibility.
	 */
	protected UnmodifiableCollectionOnSubArray(int off,
		int len,
		T[] buffer)
	{
		super(buffer);
		this.off = off;
		this.len = len;
	}
	
	public boolean contains(Object o)
	{
		// Uses the same null split as the parent class but searches only the window.
		return o != null ?
			containsObject(off, len, o) :
			containsNull(off, len);
	}
	
	public Boolean forEach(Functional.UnaryOperator<? super T, ? extends Boolean> operator)
		throws StlException
	{
		return Algorithm.forEach(buffer, off, len, operator);
	}

	public <P> Boolean forEach(Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
		P param)
		throws StlException
	{
		return Algorithm.forEach(buffer, off, len, flyweight, param);
	}

	public T get(int index)
		throws IndexOutOfBoundsException
	{
		// The index is checked against the window, not the array, and then shifted. Example: with
		// off 3 and len 2, get(1) reads buffer[4] and get(2) throws.
		if (index < 0 || index >= len) {
			throw new IndexOutOfBoundsException();
		} else {
			return buffer[off + index];
		}
	}
	
	public boolean isEmpty()
	{
		return len == 0;
	}
	
	public Iterator<T> iterator()
	{
		// enumeration() is inherited and calls this method, so it also covers only the window.
		return new IteratorOnArray<T>(off, len, buffer);
	}
		
	public int size()
	{
		return len;
	}
}
