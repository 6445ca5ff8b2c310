package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.collections.Collection;

/**
 * The main interface of this project - extends the java.util.Set, as well as containers and shallow cloneable semantics.
 * @param <T> - the element type.
 */
public interface Set<T> extends java.util.Set<T>,
    Collection<T>
{
    /**
     * Performs shallow copy equivalent clone operation.
     * 
     * @return The set shallow copy.
     */
    Set<T> clone();

}
