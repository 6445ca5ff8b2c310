/*
 * Base for read-only collections. Every bulk mutator always throws UnsupportedOperationException.
 * clear and remove throw only when the call would actually change something: clearing an empty
 * collection, or removing an absent element, succeeds quietly. Subclasses supply contains, size
 * and iteration.
 */
package com.ibm.utilities.collections.collections;

import java.util.AbstractCollection;

/**
 * Helpful abstract base class for unmodifiable collections.
 * 
 */
public abstract class AbstractUnmodifiableCollection<T> extends AbstractCollection<T>
	implements UnmodifiableCollection<T>
{
	protected AbstractUnmodifiableCollection()
	{
	}
	
	public final boolean add(T o)
	{
		throw new UnsupportedOperationException();
	}

	public final boolean addAll(java.util.Collection<? extends T> collection)
	{
		throw new UnsupportedOperationException();
	}

	public final void clear()
	{
		// An empty collection is already clear, so the call is a no-op rather than an error.
		if (!isEmpty()) {
			throw new UnsupportedOperationException();
		}
	}

	public abstract UnmodifiableCollection<T> clone();

	public final boolean remove(Object o)
	{
		// A missing element leaves the collection unchanged, so this returns false. Only a removal
		// that would succeed is refused.
		if (!contains(o)) {
			return false;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public final boolean removeAll(java.util.Collection<?> collection)
	{
		throw new UnsupportedOperationException();
	}

	public final boolean retainAll(java.util.Collection<?> collection)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Matching is ordinary membership, so its meaning follows whatever contains the subclass
	 * defines.
	 */
	public boolean unCmp(T o)
	{
		return contains(o);
	}
}
