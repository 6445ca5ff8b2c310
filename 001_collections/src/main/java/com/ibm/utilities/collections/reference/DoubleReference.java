/*
 * Mutable double cell contract: read, replace returning the old value, reset, increment and
 * decrement.
 */
package com.ibm.utilities.collections.reference;

public interface DoubleReference
{
    public void clear();
    public double dec();
    public double dec(double decrement);    
	public double get();
	public double inc();
	public double inc(double increment);
	public double set(double reference);
}
