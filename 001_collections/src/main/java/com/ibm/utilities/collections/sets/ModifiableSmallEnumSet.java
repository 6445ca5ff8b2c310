package com.ibm.utilities.collections.sets;

import java.util.Collection;
import java.util.NoSuchElementException;

/**
 *
 * An {@link Enum}-based {@link Set} backed by a {@code long} bitset with each bit corresponding to an individual enumerated
 * object.
 *
 * @param <T> the enumeration type
 */
public class ModifiableSmallEnumSet<T extends Enum<T>> extends AbstractSmallEnumSet<T> implements ModifiableSet<T> {

	private static final long serialVersionUID = 8L;

	protected class ModifiableIterator extends AbstractEnumIterator {

		/**
		 * Holds the index of the element last returned by next(). A value of -1 means next() has
		 * not been called or remove() already ran.
		 */
		private int delIdx = -1;

		protected ModifiableIterator() {
			super();
		}

		@Override
		public T next() throws NoSuchElementException {
			// This must be read before super.next() advances idx, because toNext() left idx on the
			// element about to be returned.
			delIdx = this.idx;
			return super.next();
		}

		/**
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			if (delIdx >= 0) {
				// Clears the bit in the set only. The iterator's snapshot is untouched, so
				// iteration continues, and a second remove() throws IllegalStateException.
				ModifiableSmallEnumSet.this.bits &= ~AbstractSmallEnumSet.getMask(delIdx);
				delIdx = -1;
			} else {
				throw new IllegalStateException();
			}
		}

	}

	public ModifiableSmallEnumSet(final AbstractSmallEnumSet<? extends T> set) {
		super(set);
	}

	public ModifiableSmallEnumSet(final Collection<? super T> collection, final T[] values) {
		super(collection, values);
	}

	public ModifiableSmallEnumSet(final long bits, final T[] values) {
		super(bits, values);
	}

	public ModifiableSmallEnumSet(final T[] values) {
		super(values);
	}

	@Override
	public boolean add(final T obj) {
		assert obj != null;
		// The ordinal is taken modulo 64. The method returns true only when the bit was clear
		// before.
		final long mask = getMask(obj.ordinal());
		final boolean b = (this.bits & mask) == 0;
		this.bits |= mask;
		return b;
	}

	/**
	 * {@inheritDoc}<br/><br/>
	 *
	 * If the specified collection is an {@link AbstractSmallEnumSet}, the evaluation is executed directly on the bits field.
	 *
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(final Collection<? extends T> collection) {
		boolean b;
		if (collection instanceof AbstractSmallEnumSet) {
			final AbstractSmallEnumSet<?> smallSet = (AbstractSmallEnumSet<?>) collection;
			// Masking drops bits from a set whose values array is longer than this one's. The
			// method returns true only if the bitset changed.
			final long mask = getMask(this.values);
			final long bitz = this.bits;
			this.bits = (this.bits | smallSet.bits) & mask;
			b = bitz != this.bits;
		} else {
			b = super.addAll(collection);
		}
		return b;
	}

	@Override
	public void clear() {
		this.bits = 0;
	}

	/**
	 * Clones this set using the bitfield copy constructor.
	 */
	@Override
	public ModifiableSmallEnumSet<T> clone() {
		return new ModifiableSmallEnumSet<>(this);
	}

	@Override
	public ModifiableIterator enumeration() {
		// Each call returns a fresh iterator over a snapshot of the current bits.
		return new ModifiableIterator();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#iterator()
	 */
	@Override
	public ModifiableIterator iterator() {
		return new ModifiableIterator();
	}

	/**
	 * @see java.util.Set#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(final Object obj) {
		boolean b;
		if (contains(obj)) {
			// Only a constant of this set's enum is mapped by its ordinal.
			final long mask = getMask(((Enum<?>) obj).ordinal());
			b = (this.bits & mask) == mask;
			this.bits &= ~mask;
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * {@inheritDoc}<br/><br/>
	 *
	 * If the specified collection is an {@link AbstractSmallEnumSet}, the evaluation is executed directly on the bits field.
	 *
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(final Collection<?> collection) {
		boolean b;
		if (collection instanceof AbstractSmallEnumSet && sameEnum((AbstractSmallEnumSet<?>) collection)) {
			final AbstractSmallEnumSet<?> smallSet = (AbstractSmallEnumSet<?>) collection;
			final long bitz = this.bits;
			// No mask is needed here, since AND-NOT can only clear bits. The same holds for
			// retainAll.
			this.bits &= ~smallSet.bits;
			b = bitz != this.bits;
		} else {
			b = super.removeAll(collection);
		}
		return b;
	}

	/**
	 * {@inheritDoc}<br/><br/>
	 *
	 * If the specified collection is an {@link AbstractSmallEnumSet}, the evaluation is executed directly on the bits field.
	 *
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(final Collection<?> collection) {
		boolean b;
		if (collection instanceof AbstractSmallEnumSet && sameEnum((AbstractSmallEnumSet<?>) collection)) {
			final AbstractSmallEnumSet<?> smallSet = (AbstractSmallEnumSet<?>) collection;
			final long bitz = this.bits;
			this.bits &= smallSet.bits;
			b = bitz != this.bits;
		} else {
			b = super.retainAll(collection);
		}
		return b;
	}

	/**
	 * Sets the {@link #bits} field to the parameter provided masked against the largest possible value that is acceptable by the
	 * {@link #values} field. The previous bitset is returned. This method changes the bitset directly, so must only be used in a
	 * methodology of bitset optimisation: it should otherwise not be used.
	 *
	 * @param bits
	 * @return the previous bitset in the instance
	 */
	public long setBits(final long bits) {
		final long mask = getMask(this.values);
		final long bitz = this.bits;
		// Example with 3 values: setBits(15) stores 7 and returns the old bitset.
		this.bits = bits & mask;
		return bitz;
	}
}
