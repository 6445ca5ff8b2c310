/*
 * Mutable, unsynchronized double holder whose equality spans every DoubleReference implementation
 * and whose hash follows the bits of the current value.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public class DoubleReferenceImpl implements DoubleReference, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final double MAX_VALUE = Double.MAX_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one.
     */
    public static final double MIN_VALUE = Double.MIN_VALUE;
    
    private double ref;
    
    public DoubleReferenceImpl()
    {
    }
    
    public DoubleReferenceImpl(double value)
    {
        this.ref = value;
    }
    
    @Override
    public void clear()
    {
        this.ref =0;
    }
    
    @Override
    public double dec()
    {
        // Steps by exactly 1.0, which vanishes at large magnitudes: 1e17 minus one stays 1e17.
        return --this.ref;
    }

    @Override
    public double dec(double decrement)
    {
        return this.ref -= decrement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof DoubleReference)
            return Algorithm.equal(this.ref, ((DoubleReference)obj).get());
        else
            return false;
    }
    
    @Override
    public double get()
    {
        return this.ref;
    }
    
    @Override
    public int hashCode()
    {
        // Folds the 64 bits into 32 by xoring the halves: 1.0 has bits 0x3FF0000000000000, giving
        // 0x3FF00000.
        final long value = Double.doubleToLongBits(this.ref);
        return (int)(value ^ (value >>> 32));
    }

	@Override
	public double inc()
	{
	    return ++this.ref;
	}

    @Override
    public double inc(double increment)
    {
        return this.ref += increment;
    }
    
	@Override
	public double set(double reference)
	{
	    final double oldValue = this.ref;
	    this.ref = reference;
        // Returns the value held before the overwrite.
        return oldValue;
	}
	
	public String toString()
	{
	    return Double.toString(this.ref);
	}
}
