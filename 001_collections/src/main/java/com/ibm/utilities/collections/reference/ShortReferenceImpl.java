/*
 * Mutable, unsynchronized short holder; equality spans every ShortReference implementation and the
 * hash is the value widened to int.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public class ShortReferenceImpl implements ShortReference, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final short MAX_VALUE = Short.MAX_VALUE;
    public static final short MIN_VALUE = Short.MIN_VALUE;
    
    private short ref;
    
    public ShortReferenceImpl()
    {
    }
    
    public ShortReferenceImpl(short ref)
    {
        this.ref = ref;
    }
    
    @Override
    public void clear()
    {
        this.ref =0;
    }
    
    @Override
    public short dec()
    {
        // Narrowing wraps: -32768 minus one gives 32767.
        return --this.ref;
    }

    @Override
    public short dec(short decrement)
    {
        return this.ref -= decrement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof ShortReference)
            return Algorithm.equal(this.ref, ((ShortReference)obj).get());
        else
            return false;
    }
    
	@Override
	public short get()
	{
	    return this.ref;
	}

    @Override
    public int hashCode()
    {
        // Sign-extended widening: -1 hashes to -1 and 300 to 300.
        return this.ref;
    }
    
	@Override
	public short inc()
	{
	    return ++this.ref;
	}

    @Override
    public short inc(short increment)
    {
        // The int sum is narrowed back to short: 32767 plus 2 stores and returns -32767.
        return this.ref += increment;
    }
    
	@Override
	public short set(short reference)
	{
	    final short oldValue = this.ref;
	    this.ref = reference;
        // Returns the value held before the overwrite.
        return oldValue;
	}

	@Override
	public String toString()
	{
	    return Short.toString(this.ref);
	}	
}
