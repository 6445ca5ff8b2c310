/*
 * Mutable object holder contract: read, replace returning the old value, reset.
 */
package com.ibm.utilities.collections.reference;

public interface Reference<T>
{
	public void clear();
	public T get();
	public T set(T object);
}
