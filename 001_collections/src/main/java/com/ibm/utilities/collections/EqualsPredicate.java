/*
 * An equality test paired with a hash function, so containers can swap value equality for
 * identity.
 */
package com.ibm.utilities.collections;

public interface EqualsPredicate {

    boolean equals(Object o, Object p);

    int hashCode(Object obj);
}
