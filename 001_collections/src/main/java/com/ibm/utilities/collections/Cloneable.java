/*
 * Narrows Object.clone to a public clone returning the implementing type.
 */
package com.ibm.utilities.collections;

public interface Cloneable<T extends Cloneable<? extends T>> extends java.lang.Cloneable {
    T clone();
}
