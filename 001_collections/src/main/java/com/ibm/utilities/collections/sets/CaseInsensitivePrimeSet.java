/*
 * A string set whose constructors each hand the shared CaseInsensitiveEqualsPredicate singleton,
 * with any capacity, load factor or source collection, to the PrimeSetOnEqualsPredicate base, so
 * every instance is built around that one predicate.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.util.Collection;

public class CaseInsensitivePrimeSet extends PrimeSetOnEqualsPredicate<String> {

	private static final EqualsPredicate CASE_INSENSITIVE_PREDICATE = CaseInsensitiveEqualsPredicate.SINGLETON;

	private static final long serialVersionUID = 85L;

	public CaseInsensitivePrimeSet() {
		super(CASE_INSENSITIVE_PREDICATE);
	}

	public CaseInsensitivePrimeSet(final Collection<? extends String> collection) {
		super(collection, CASE_INSENSITIVE_PREDICATE);
	}

	public CaseInsensitivePrimeSet(final int initialCapacity) {
		super(initialCapacity, CASE_INSENSITIVE_PREDICATE);
	}

	public CaseInsensitivePrimeSet(final int initialCapacity, final float loadFactor) {
		super(initialCapacity, loadFactor, CASE_INSENSITIVE_PREDICATE);
	}

	@Override
	public CaseInsensitivePrimeSet clone() {
		// This set is itself a Collection of strings, so the collection constructor copies its
		// elements into a new set built with the same predicate.
		return new CaseInsensitivePrimeSet(this);
	}

	@Override
	protected final String objectToString(final Object obj) {
		// String.valueOf turns a null reference into "null" instead of throwing.
		return String.valueOf(obj);
	}
}
