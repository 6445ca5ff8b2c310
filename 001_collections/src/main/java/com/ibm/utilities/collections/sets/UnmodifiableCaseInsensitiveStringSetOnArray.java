package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Collection;

/** A sorted set of strings on top of an array, whose elements are compared case-insensitively.
 */
public class UnmodifiableCaseInsensitiveStringSetOnArray extends UnmodifiableSortedSetOnArray<String>
{
    /** Serial version UID. */
    private static final long serialVersionUID = 80L;
    
    /** Constructor.
     * @param collection the list of elements to put in the set.
     */
    public UnmodifiableCaseInsensitiveStringSetOnArray(final Collection<? extends String> collection)
    {
        // Elements are sorted with the case-insensitive comparator instead of natural String
        // order.
        super(collection, Algorithm.caseInsensitiveStringComparator());

    }

    /** Constructor.
     * @param data the array of elements representing the set of strings.
     */
    public UnmodifiableCaseInsensitiveStringSetOnArray(final String... data)
    {
        // Same comparator as the collection constructor, applied to the given array.
        super(Algorithm.caseInsensitiveStringComparator(), data);
    }
}
