/*
 * An unmodifiable set that is also a random-access list and never holds an element. Instances are
 * meant to be reached through the shared singleton: clone returns it, and readResolve swaps any
 * deserialized copy for it. Every query answers from the empty state. Element lookups and index 0
 * are answered without error, while any other index throws IndexOutOfBoundsException and
 * positional changes throw UnsupportedOperationException.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.collections.EmptyCollection;
import com.ibm.utilities.collections.iterators.EmptyIterator;
import com.ibm.utilities.collections.lists.UnmodifiableList;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 *
 * An unmodifiable and empty {@link Set}. This {@link Set} is very space efficient in that it doesn't hide a field holding its
 * size of 0.
 *
 */
public class EmptySet<T> extends AbstractUnmodifiableSet<T>
		implements List<T>, RandomAccess, Algorithm.ForEach<T>, ListSet<T>, UnmodifiableList<T>, EmptyCollection<T>, Cloneable, Serializable {

	/**
	 * Raw type so one instance can serve every element type; holding no elements, it never yields
	 * a value of the wrong type.
	 */
	private static final EmptySet SINGLETON = new EmptySet<>();

	private static final long serialVersionUID = 7L;

	/**
	 * The unchecked cast from the raw singleton is harmless because no element is ever returned.
	 */
	public static <T> EmptySet<T> singleton() {
		return SINGLETON;
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(final int i, final T t) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(final int i, final Collection<? extends T> c) {
		throw new UnsupportedOperationException();
	}

	/**
	 * There is no state to copy, so the shared instance serves as its own clone.
	 */
	@Override
	public EmptySet<T> clone() {
		return SINGLETON;
	}

	/**
	 * @see java.util.Set#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(final Object o) {
		return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(final Collection<?> collection) {
		// Only an empty argument is contained; a null argument throws NullPointerException from
		// the isEmpty call.
		return collection.isEmpty();
	}

	@Override
	public Enumeration<T> enumeration() {
		return EmptyIterator.singleton();
	}

	/**
	 * Any empty Collection counts as equal, whether it is a list, a set or another type.
	 */
	@Override
	public boolean equals(final Object o) {
		boolean b;
		if (this == o) {
			b = true;
		} else if (o instanceof Collection) {
			@SuppressWarnings("rawtypes") final Collection collection = (Collection) o;
			b = collection.isEmpty();
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * There are no elements, so the functor is never called and null is returned.
	 */
	@Override
	public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> functor) throws StlException {
		return null;
	}

	@Override
	public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> functor, final P param)
			throws StlException {
		return null;
	}

	/**
	 * @see java.util.List#get(int)
	 */
	@Override
	public T get(final int i) {
		// No index is valid in an empty list, so every call throws, including get(0).
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int hashCode() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	@Override
	public int indexOf(final Object o) {
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return true;
	}

	/**
	 * @see java.util.Collection#iterator()
	 */
	@Override
	public ListIterator<T> iterator() {
		return EmptyIterator.singleton();
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	@Override
	public int lastIndexOf(final Object o) {
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	@Override
	public ListIterator<T> listIterator() {
		return EmptyIterator.singleton();
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	@Override
	public ListIterator<T> listIterator(final int i) {
		// Position 0, the end of an empty list, is the only valid start; any other value throws.
		if (i == 0) {
			return EmptyIterator.singleton();
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Deserialization returns the shared singleton in place of the new copy, so the singleton
	 * stays the only instance.
	 */
	private Object readResolve() throws ObjectStreamException {
		return SINGLETON;
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	@Override
	public T remove(final int i) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public T set(final int i, final T t) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see java.util.Collection#size()
	 */
	@Override
	public int size() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	@Override
	public List<T> subList(final int i, final int j) {
		// The only valid range in an empty list is (0, 0), which returns this set itself; any
		// other pair throws.
		if ((i == 0) && (j == 0)) {
			return this;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String toString() {
		return "[]";
	}

	// Nothing to write; readResolve restores the singleton.
	private void writeObject(final ObjectOutputStream oos) throws IOException {
	}
}
