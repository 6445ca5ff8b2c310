/*
 * Value-equality strategy: objects match when Algorithm.equal says so, null hashes to 0 and other
 * objects use their own hashCode. readResolve swaps a deserialized copy for SINGLETON.
 */
package com.ibm.utilities.collections;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public final class DefaultEqualsPredicate implements EqualsPredicate, Serializable {

    private static final long serialVersionUID = 85L;

    public static final EqualsPredicate SINGLETON = new DefaultEqualsPredicate();

    private DefaultEqualsPredicate() {
        super();
    }

    public boolean equals(Object o, Object p) {
        return Algorithm.equal(o, p);
    }

    public int hashCode(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    private final Object readResolve() {
        return SINGLETON;
    }
}
