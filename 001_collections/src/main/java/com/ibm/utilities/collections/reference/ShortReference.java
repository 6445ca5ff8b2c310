/*
 * Mutable short cell contract: read, replace returning old value, reset, increment, decrement.
 */
package com.ibm.utilities.collections.reference;

public interface ShortReference
{
    public void clear();
    public short dec();
    public short dec(short decrement);    
	public short get();
	public short inc();
	public short inc(short increment);
	public short set(short reference);
}
