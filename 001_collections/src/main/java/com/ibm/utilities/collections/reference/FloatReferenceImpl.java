/*
 * Mutable, unsynchronized float holder; equality spans every FloatReference implementation and the
 * hash is the raw bit pattern of the current value.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public class FloatReferenceImpl implements FloatReference, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final float MAX_VALUE = Float.MAX_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one.
     */
    public static final float MIN_VALUE = Float.MIN_VALUE;
    
    private float ref;
    
    public FloatReferenceImpl()
    {
    }
    
    public FloatReferenceImpl(float value)
    {
        this.ref = value;
    }
    
    @Override
    public void clear()
    {
        this.ref =0;
    }
    
    @Override
    public float dec()
    {
        return --this.ref;
    }

    @Override
    public float dec(float decrement)
    {
        return this.ref -= decrement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof FloatReference)
            return Algorithm.equal(this.ref, ((FloatReference)obj).get());
        else
            return false;
    }
    
    @Override
    public float get()
    {
        return this.ref;
    }
    
    @Override
    public int hashCode()
    {
        // Raw bits are used unchanged: 1.0f hashes to 0x3F800000, 0.0f to 0 and -0.0f to
        // 0x80000000.
        return Float.floatToRawIntBits(this.ref);
    }

	@Override
	public float inc()
	{
	    // Adds 1.0f; above 2^24 the step is below precision, so 16777216f plus one stays
	    // 16777216f.
	    return ++this.ref;
	}

    @Override
    public float inc(float increment)
    {
        return this.ref += increment;
    }
    
	@Override
	public float set(float f)
	{
	    final float oldValue = this.ref;
	    this.ref = f;
        return oldValue;
	}
	
	public String toString()
	{
	    return Float.toString(this.ref);
	}
}
