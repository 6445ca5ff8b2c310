/*
 * Mutable long cell contract: read, replace returning old value, reset, increment, decrement.
 */
package com.ibm.utilities.collections.reference;

public interface LongReference
{
	public void clear();
    public long dec();
    public long dec(long decrement);    
	public long get();
	public long inc();
    public long inc(long increment);    
	public long set(long reference);
}
