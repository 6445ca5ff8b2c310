/*
 * A read-only collection over a whole array held by reference, so size, get, contains, iteration
 * and forEach all work over indexes 0 to buffer.length. Membership is split into a null scan and
 * an equals scan. These helpers take an offset and a length, so a subclass can point them at part
 * of the array. enumeration wraps iterator(), so it follows whatever range a subclass's iterator
 * covers.
 */
package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.IndexedAccessor;
import com.ibm.utilities.collections.enumerations.EnumerationOnIterator;
import com.ibm.utilities.collections.iterators.IteratorOnArray;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.RandomAccess;

/**
 * An unmodifiable collection of objects stored in an array.
 * 
 */
public class UnmodifiableCollectionOnArray<T> extends AbstractUnmodifiableCollection<T>
	implements Algorithm.ForEach<T>, RandomAccess, IndexedAccessor<T>
{		
	protected final T[] buffer;
	
	/**
	 * The array is stored as given, not copied, so later writes to it show through this
	 * collection.
	 */
	protected UnmodifiableCollectionOnArray(T[] buffer)
	{
		this.buffer = buffer;
	}

	public UnmodifiableCollection<T> clone()
	{
		// The collection cannot change through its own methods, so it returns itself rather than a
		// copy.
		return this;
	}
	
	public boolean contains(Object o)
	{
		// Null is handled by an identity scan because equals cannot be called on a null argument.
		return o != null ?
			containsObject(0, buffer.length, o) :
			containsNull(0, buffer.length);
	}

	protected final boolean containsNull(int off,
		int len)
	{
		// len becomes the end index. Example: off 2 and len 3 scan indexes 2, 3 and 4.
		len += off;
		for (int i = off; i < len; i++) {
			if (buffer[i] == null) {
				return true;
			}
		}
		return false;
	}

	protected final boolean containsObject(int off,
		int len,
		Object o)
	{
		len += off;
		for (int i = off; i < len; i++) {
			// equals is called on the argument, not on the element, so null elements in the array
			// are compared safely.
			if (o.equals(buffer[i])) {
				return true;
			}
		}
		return false;
	}

	public Enumeration<T> enumeration()
	{
		return new EnumerationOnIterator<T>(iterator());
	}
	
	public Boolean forEach(Functional.UnaryOperator<? super T, ? extends Boolean> operator)
		throws StlException
	{
		return Algorithm.forEach(buffer, 0, buffer.length, operator);
	}
	
	public <P> Boolean forEach(Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
		P param)
		throws StlException
	{
		return Algorithm.forEach(buffer, 0, buffer.length, flyweight, param);
	}
	
	public T get(int index)
		throws IndexOutOfBoundsException
	{
		// The bounds are checked here so that a bad index raises IndexOutOfBoundsException without
		// a message.
		if (index < 0 || index >= buffer.length) {
			throw new IndexOutOfBoundsException();
		} else {
			return buffer[index];
		}
	}
	
	public boolean isEmpty()
	{
		return buffer.length == 0;
	}
	
	public Iterator<T> iterator()
	{
		return new IteratorOnArray<T>(0, buffer.length, buffer);
	}

	public int size()
	{
		return buffer.length;
	}
}
