/*
 * Compares and hashes Object arrays element by element, passing each element pair, or each
 * element, to a delegate predicate; the no-argument constructor uses the default predicate.
 * Serialization writes a proxy in place of the instance, and the proxy resolves back to the shared
 * SINGLETON.
 */
package com.ibm.utilities.collections;

import java.io.Serializable;

public class ArrayEqualsPredicate implements EqualsPredicate, Serializable {
    private static final long serialVersionUID = 600L;

    private static class ArrayEqualsPredicateProxy implements Serializable {
        static final long serialVersionUID = 600L;
        private Object readResolve() {
            return SINGLETON;
        }
    }

    public static final EqualsPredicate SINGLETON = new ArrayEqualsPredicate();

    private final EqualsPredicate delegate;

    public ArrayEqualsPredicate() {
        this(DefaultEqualsPredicate.SINGLETON);
    }

    public ArrayEqualsPredicate(final EqualsPredicate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean equals(final Object cand1, final Object cand2) {
        if (cand1 == cand2) { // reference equals
            return true;
        } else if (cand1 == null || cand2 == null) { // conditional optimization for null case
            return false;
        } else {
            // Non-null arguments must be Object arrays, since both are cast before their lengths
            // are compared.
            final Object[] arr1 = (Object[]) cand1;
            final Object[] arr2 = (Object[]) cand2;
            if (arr1.length != arr2.length) {
                return false;
            } else {
                for (int i = 0, end = arr1.length; i < end; i++) {
                    if (!this.delegate.equals(arr1[i], arr2[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode(final Object array) {
        int result = 1;
        final Object[] arr = (Object[]) array;
        for (int i = 0, end = arr.length; i < end; i++) {
            // Same 31-based fold as the JDK array hash: delegate hashes 2 and 3 give 31*1+2=33,
            // then 31*33+3=1026.
            result = 31 * result + this.delegate.hashCode(arr[i]);
        }
        return result;
    }

    /**
     * Any instance deserializes as SINGLETON, whatever its delegate.
     */
    private Object writeReplace() {
        return new ArrayEqualsPredicateProxy();
    }
}
