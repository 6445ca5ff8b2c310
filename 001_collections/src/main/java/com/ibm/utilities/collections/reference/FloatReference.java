/*
 * Mutable float cell contract: read, replace returning the old value, reset, increment and
 * decrement.
 */
package com.ibm.utilities.collections.reference;

public interface FloatReference
{
    public void clear();
    public float dec();
    public float dec(float decrement);    
	public float get();
	public float inc();
	public float inc(float increment);
	public float set(float reference);
}
