/*
 * Mutable int cell contract: read, replace returning old value, reset, increment, decrement.
 */
package com.ibm.utilities.collections.reference;

public interface IntReference
{
	public void clear();
	public int dec();
	public int dec(int decrement);	
	public int get();
	public int inc();
	public int inc(int increment);
	public int set(int reference);
}
