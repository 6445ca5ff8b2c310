package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *
 * An implementation of the {@link Set} interface designed to be an optimum implementation of a {@link Set} for any
 * {@link Enum} type where {@link Enum#values()} length is less than 64 to empower the bitset implementation of this set and many of its
 * methods such as {@link #equals(Object)} and {@link #hashCode()}.
 *
 * @param <T> the enumeration type
 */
public abstract class AbstractSmallEnumSet<T extends Enum<T>> extends AbstractEnumSet<T> {

	public static final long ALL_BITS = -1L;

	public static final int MAX_SIZE = Long.SIZE;

	private static final long serialVersionUID = 8L;


	/**
	 * Bit i is set when values[i] is in the collection. Each pass shifts right and sets the top
	 * bit, so after all passes the first value sits at bit 0. Example with 3 values where only
	 * values[0] and values[2] are present: 100, then 010, then 101. An empty collection gives 0
	 * without calling contains.
	 */
	public static final <T> long getBits(final Collection<? super T> collection, final T[] values) {
		assert collection != null;
		assert values != null;
		assert values.length <= MAX_SIZE;
		long bits = 0;
		if (!collection.isEmpty()) {
			final long mask = getMask(values.length - 1);
			for (final Object obj : values) {
				bits >>>= 1;
				if (collection.contains(obj)) {
					bits |= mask;
				}
			}
		}
		return bits;
	}

	/**
	 * The index is taken modulo 64, so ordinal 64 maps to bit 0 and -1 maps to bit 63. Ordinals
	 * must stay below 64.
	 */
	protected static final long getMask(final int i) {
		return MASKS[i & (Long.SIZE - 1)];
	}

	/**
	 * Sets the low values.length bits, e.g. 3 values give 8 - 1 = 7, and no values give 0. At 64
	 * or more, getMask(64) would wrap to bit 0 and give 0, hence ALL_BITS.
	 */
	protected static final <T> long getMask(final T[] values) {
		return values.length >= MAX_SIZE ? ALL_BITS : (getMask(values.length) - 1L);
	}

	/**
	 * Iteration goes on while no functor result exists yet or the last result was TRUE.
	 */
	private static final boolean status(final Boolean b) {
		return b == null || b;
	}

	protected long bits;

	protected AbstractSmallEnumSet(final AbstractSmallEnumSet<? extends T> set) {
		super(set);
		final long mask = getMask(this.values);
		// Drops any bits beyond this set's values length.
		this.bits = set.bits & mask;
	}

	protected AbstractSmallEnumSet(final Collection<? super T> collection, final T[] values) {
		super(values);
		this.bits = getBits(collection, values);
	}

	protected AbstractSmallEnumSet(final long bits, final T[] values) {
		super(values);
		this.bits = bits & AbstractSmallEnumSet.getMask(values);
	}

	protected AbstractSmallEnumSet(final T[] values) {
		// The bitset starts at 0, so the set is empty.
		super(values);
	}

	/**
	 * itBits is a snapshot of the set's bits. Bit 0 of itBits is always values[idx], and later
	 * changes to the set do not affect the iteration.
	 */
	protected abstract class AbstractEnumIterator implements Iterator<T>, Enumeration<T> {

		protected int idx;
		/**
		 * This initializer runs before the constructor body, so toNext() already sees the
		 * snapshot.
		 */
		protected long itBits = AbstractSmallEnumSet.this.bits;

		protected AbstractEnumIterator() {
			super();
			toNext();
		}

		/* (non-Javadoc)
		 * @see java.util.Enumeration#hasMoreElements()
		 */
		@Override
		public boolean hasMoreElements() {
			return hasNext();
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return itBits != 0;
		}

		/**
		 * @see java.util.Iterator#next()
		 */
		@Override
		public T next() throws NoSuchElementException {
			if (itBits == 0) {
				throw new NoSuchElementException();
			}
			final T obj = AbstractSmallEnumSet.this.values[idx++];
			itBits >>>= 1;
			toNext();
			return obj;
		}

		/* (non-Javadoc)
		 * @see java.util.Enumeration#nextElement()
		 */
		@Override
		public T nextElement() {
			return next();
		}

		/**
		 * Moves idx onto the next set bit. The nonzero check is needed because the loop would
		 * never end on 0.
		 */
		private void toNext() {
			if (itBits != 0) {
				while ((itBits & 1L) == 0) {
					++idx;
					itBits >>>= 1;
				}
			}
		}
	}

	@Override
	public abstract AbstractSmallEnumSet<T> clone();

	/* (non-Javadoc)
	 * @see java.util.Set#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(final Object o) {
		return (o instanceof Enum && ((Enum<?>) o).ordinal() < this.values.length && this.values[((Enum<?>) o).ordinal()] == o)
				? internalContains((Enum<?>) o) : false;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(final Collection<?> collection) {
		boolean b;
		if (collection == this) {
			b = true;
		} else if (collection instanceof AbstractSmallEnumSet) {
			final AbstractSmallEnumSet<?> smallSet = (AbstractSmallEnumSet<?>) collection;
			// True when every bit of the other set is also set here; over another enum only when it is empty.
			b = sameEnum(smallSet) ? ((this.bits & smallSet.bits) == smallSet.bits) : smallSet.bits == 0;
		} else {
			b = super.containsAll(collection);
		}
		return b;
	}

	/**
	 * Compares the bitsets directly when the other object is also a small enum set.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		boolean b;
		if (o == this) {
			b = true;
		} else if (o instanceof AbstractSmallEnumSet) {
			final AbstractSmallEnumSet<?> smallSet = (AbstractSmallEnumSet<?>) o;
			// Two small enum sets are equal when their bitsets are equal and, if not empty, they hold the same constants.
			b = this.bits == smallSet.bits && (this.bits == 0 || sameEnum(smallSet));
		} else {
			b = super.equals(o);
		}
		return b;
	}

	@Override
	public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> functor) throws StlException {
		assert functor != null;

		// Stays null when the set is empty. Otherwise the last functor result is returned, and a
		// FALSE result stops the loop.
		Boolean b = null;
		if (this.bits != 0) {
			final int size = this.values.length;
			long bitz = this.bits;
			for (int idx = 0; idx < size && status(b); ++idx) {
				if ((bitz & 1L) != 0) {
					b = functor.unFct(this.values[idx]);
				}
				bitz >>>= 1;
			}
		}
		return b;
	}

	@Override
	public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> functor, final P param)
			throws StlException {
		assert functor != null;

		Boolean b = null;
		if (this.bits != 0) {
			final int size = this.values.length;
			long bitz = this.bits;
			for (int idx = 0; idx < size && status(b); ++idx) {
				if ((bitz & 1L) != 0) {
					b = functor.unFct(this.values[idx], param);
				}
				bitz >>>= 1;
			}
		}
		return b;
	}

	/**
	 * @return the bits
	 */
	public long getBits() {
		return this.bits;
	}

	/**
	 * Sums the hash codes of the contained enum constants.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		int idx = 0;
		// The loop ends once no higher bits remain. An empty set hashes to 0.
		for (long bitz = this.bits; bitz != 0L; bitz >>>= 1) {
			if ((bitz & 1L) != 0) {
				hash += this.values[idx].hashCode();
			}
			++idx;
		}
		return hash;
	}

	/**
	 * True when both sets are over the same enum; values[0] is the same constant in both then.
	 */
	protected final boolean sameEnum(final AbstractSmallEnumSet<?> set) {
		return this.values.length == 0 || set.values.length == 0 || this.values[0] == set.values[0];
	}

	private final boolean internalContains(final Enum<?> obj) {
		final long mask = getMask(obj.ordinal());
		return (this.bits & mask) == mask;
	}

	/**
	 * @see java.util.Set#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return this.bits == 0;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#size()
	 */
	@Override
	public int size() {
		return Long.bitCount(this.bits);
	}

	@Override
	public boolean unCmp(final T obj) {
		// A null element is never contained.
		return obj != null ? internalContains(obj) : false;
	}
}
