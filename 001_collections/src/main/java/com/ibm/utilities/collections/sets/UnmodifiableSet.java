package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;

/**
 * Interface for an unmodifiable set. This interface allows to work on interface without
 * loosing the restriction the underlying object has been restricted to a set - even if unmodifiable.
 * @param <T> the set element's type.
 */
public interface UnmodifiableSet<T> extends java.util.Set<T>, UnmodifiableCollection<T>
{
    /** clone.
     * As an unmodifiable set is immutable, it will in most cases return this instead of a real clone.
     * @return a clone of the set.
     */
    public UnmodifiableSet<T> clone();
}
