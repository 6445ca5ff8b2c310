package com.ibm.utilities.collections.sets;

import java.util.SortedSet;

/**
 * An interface for an Unmodifiable sorted set, which allows to define methods on sorted sets.
 * @param <T> the set's map element type.
 */
public interface UnmodifiableSortedSet<T> extends SortedSet<T>, UnmodifiableSet<T>
{
    /** clone.
     * As an unmodifiable (sorted) set is immutable, it will in most cases return this instead of a real clone.
     * @return a clone of the set.
     */
    public UnmodifiableSortedSet<T> clone();
}
