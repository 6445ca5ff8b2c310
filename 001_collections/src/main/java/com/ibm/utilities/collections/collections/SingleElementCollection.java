package com.ibm.utilities.collections.collections;

/**
 * A collection with a reference to a single object.
 * 
 */
public interface SingleElementCollection<T> extends java.util.Collection<T>
{
}
