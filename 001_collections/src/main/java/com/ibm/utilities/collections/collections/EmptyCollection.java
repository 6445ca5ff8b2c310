package com.ibm.utilities.collections.collections;

/**
 * A collection with a reference to no object.
 * 
 */
public interface EmptyCollection<T> extends java.util.Collection<T>
{
}
