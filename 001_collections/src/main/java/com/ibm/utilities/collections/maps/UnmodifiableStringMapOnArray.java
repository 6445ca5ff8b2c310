package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Map;

/**
 * Sorted map on array using String comparison.
 * 
 * 
 * @param <V>
 * value type
 */

public class UnmodifiableStringMapOnArray<V> extends UnmodifiableMapOnArray<String, V> {

    private static final long serialVersionUID = 70L;

    public UnmodifiableStringMapOnArray(final Map<? extends String, ? extends V> source) {

        // Keys are sorted and searched with Algorithm.stringComparator.
        super(source, Algorithm.stringComparator());
    }
}
