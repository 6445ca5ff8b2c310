/*
 * Reference-equality strategy: objects match only when they are the same instance and hash with
 * System.identityHashCode, ignoring any overridden hashCode; readResolve returns SINGLETON after
 * deserialization.
 */
package com.ibm.utilities.collections;

import java.io.Serializable;

public class IdentityEqualsPredicate implements EqualsPredicate, Serializable {

    private static final long serialVersionUID = 85L;

    public static final EqualsPredicate SINGLETON = new IdentityEqualsPredicate();

    private IdentityEqualsPredicate() {
        super();
    }

    public boolean equals(Object o, Object p) {
        return o == p;
    }

    public int hashCode(Object obj) {
        return obj != null ? System.identityHashCode(obj) : 0;
    }

    private final Object readResolve() {
        return SINGLETON;
    }
}
