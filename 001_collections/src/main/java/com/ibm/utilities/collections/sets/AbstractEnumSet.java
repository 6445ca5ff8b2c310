package com.ibm.utilities.collections.sets;

import java.io.Serializable;
import java.util.AbstractSet;

/**
 *
 * An implementation of the {@link Set} interface designed to be an optimum
 * implementation (in terms of storage) of the set methods for any
 * enumeration.
 *
 * @param <T> the enumeration type
 */
public abstract class AbstractEnumSet<T extends Enum<T>> extends AbstractSet<T> implements Set<T>, Serializable {

	/**
	 * Bumped alongside the other classes in this package; changing it breaks deserialization of
	 * instances already written.
	 */
	private static final long serialVersionUID = 8L;

	protected static final long[] MASKS = initMasks();

	/**
	 * Entry i holds 1L << i for i from 0 to 63, e.g. MASKS[3] is 8.
	 */
	private static final long[] initMasks() {
		final long masks[] = new long[64];
		for (int i = 0; i < 64; ++i) {
			masks[i] = 1L << i;
		}
		return masks;
	}

	protected final T[] values;

	/**
	 *
	 * @param values
	 */
	protected AbstractEnumSet(final T[] values) {
		this.values = values;
	}

	protected AbstractEnumSet(final AbstractEnumSet<? extends T> enumSet) {
		// The copy shares the other set's values array, so bit positions mean the same constants
		// in both.
		this.values = enumSet.values;
	}

	@Override
	public abstract AbstractEnumSet<T> clone();

}
