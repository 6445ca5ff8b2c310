/*
 * A set whose constructors each pass the shared IdentityEqualsPredicate singleton to the
 * PrimeSetOnEqualsPredicate base, along with any capacity, load factor or source collection.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.IdentityEqualsPredicate;

import java.util.Collection;

public class IdentityPrimeSet<T> extends PrimeSetOnEqualsPredicate<T> {

	private static final EqualsPredicate IDENTITY_PREDICATE = IdentityEqualsPredicate.SINGLETON;

	private static final long serialVersionUID = 85L;

	public IdentityPrimeSet() {
		super(IDENTITY_PREDICATE);
	}

	public IdentityPrimeSet(final Collection<? extends T> collection) {
		super(collection, IDENTITY_PREDICATE);
	}

	public IdentityPrimeSet(final int initialCapacity) {
		super(initialCapacity, IDENTITY_PREDICATE);
	}

	public IdentityPrimeSet(final int initialCapacity, final float loadFactor) {
		super(initialCapacity, loadFactor, IDENTITY_PREDICATE);
	}

	@Override
	public IdentityPrimeSet<T> clone() {
		// The collection constructor copies this set's elements into a new set built with the same
		// predicate.
		return new IdentityPrimeSet<>(this);
	}
}
