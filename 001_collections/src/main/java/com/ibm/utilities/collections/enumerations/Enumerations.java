package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.Iterator;

/**
* This class has helper functions for the various {@link Enumeration} implementations.
*/

public class Enumerations {

/**
	* Get an empty {@link Enumeration}, which has no elements at all.
	*
	* @return an empty enumeration.
	*/
public static final <T> Enumeration<T> emptyEnumeration() {
		return EmptyEnumeration.singleton();
	}

    /**
	 * Gets the specified objects as an enumeration, in the specified order.
	 *
	 * @param objects the objects to convert to an enumeration.
	 *
	 * @return and enumeration that enumerates over the specified objects.
	 */
	public static final <T> Enumeration<T> enumeration(final Iterable<? extends T> objects) {
		// Takes the iterator once; the Iterable is not consulted again.
		return enumeration(objects.iterator());
	}

    /**
	 * Gets the elements of the specified iterator as an enumeration. The enumerations consumes
	 * the iterator, in the sense that the iterator may not be used again after this point.
	 *
	 * @param iterator the iterator to convert to an enumeration.
	 *
	 * @return an enumeration that enumerates over the specified iterator.
	 */
	public static final <T> Enumeration<T> enumeration(final Iterator<? extends T> iterator) {
		return new EnumerationOnIterator<T>(iterator);
	}

    /**
     * Creates an enumeration that contains only the specified object.
     *
     * @param object the object in the enumeration.
     *
     * @return an enumeration with only the specified object.
     */
	public static final <T> Enumeration<T> enumeration(final T object) {
		// A null object yields an empty enumeration, because SingleEnumeration treats null as
		// exhausted.
		return new SingleEnumeration<T>(object);
	}

    /**
     * Gets the specified objects as an enumeration, in the specified order.
     *
     * @param objects the objects to convert to an enumeration.
     *
     * @return and enumeration that enumerates over the specified objects.
     */
	public static final <T> Enumeration<T> enumeration(final T...objects) {
		// The array is not copied, so changes to an explicitly passed array appear during
		// enumeration.
		return new EnumerationOnArray<T>(objects);
	}

    /**
     * Gets the specified objects as an enumeration, in the specified order.
     *
     * @param objects the objects to convert to an enumeration.
     * @param firstElementOffset the index of the first element to enumerate.
     * @param numberOfElements the number of elements to enumerate.
     *
     * @return and enumeration that enumerates over the specified objects.
     */
	public static final <T> Enumeration<T> enumeration(
			final T[] objects,
			final int firstElementOffset,
			final int numberOfElements) {
		// Offset and count are not validated; a range outside the array fails only when that
		// element is read.
		return new EnumerationOnArray<T>(objects, firstElementOffset, numberOfElements);
	}


}
