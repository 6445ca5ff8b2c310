/*
 * Mutable, unsynchronized int holder; equality spans every IntReference implementation and the
 * hash is the value itself.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public class IntReferenceImpl implements IntReference, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int MAX_VALUE = Integer.MAX_VALUE;
    public static final int MIN_VALUE = Integer.MIN_VALUE;
    
    private int ref;
    
    public IntReferenceImpl()
    {
    }
    
    public IntReferenceImpl(int ref)
    {
        this.ref = ref;
    }
    
    @Override
    public void clear()
    {
        this.ref =0;
    }
    
    @Override
    public int dec()
    {
        // Wraps on overflow: MIN_VALUE minus one gives MAX_VALUE.
        return --this.ref;
    }

    @Override
    public int dec(int decrement)
    {
        // A negative decrement raises the value: dec(-3) on 5 stores and returns 8.
        return this.ref -= decrement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof IntReference)
            return Algorithm.equal(this.ref, ((IntReference)obj).get());
        else
            return false;
    }
    
	@Override
	public int get()
	{
	    return this.ref;
	}

    @Override
    public int hashCode()
    {
        // The hash tracks the current value, so it changes after any inc, dec, set or clear.
        return this.ref;
    }
    
	@Override
	public int inc()
	{
	    // Pre-increment returns the new value; MAX_VALUE plus one wraps to MIN_VALUE.
	    return ++this.ref;
	}

    @Override
    public int inc(int increment)
    {
        return this.ref += increment;
    }
    
	@Override
	public int set(int reference)
	{
	    final int oldValue = this.ref;
	    this.ref = reference;
        return oldValue;
	}

	@Override
	public String toString()
	{
	    return Integer.toString(this.ref);
	}	
}
