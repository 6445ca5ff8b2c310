/*
 * Builds an unmodifiable array-backed map from a map with String keys, handing
 * UnmodifiableMapOnArray the case-insensitive string comparator from Algorithm as its key
 * comparator.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Map;

/****************************************************************************************************
 * Unmodifiable map backed by an array, with String keys compared case-insensitively
 **************************************************************************************************/
public class UnmodifiableCaseInsensitiveStringMapOnArray<V> extends UnmodifiableMapOnArray<String, V>
{
    private static final long serialVersionUID = 70;

    public UnmodifiableCaseInsensitiveStringMapOnArray(final Map<? extends String, ? extends V> map)
    {
        super(map, Algorithm.caseInsensitiveStringComparator());
    }
}
