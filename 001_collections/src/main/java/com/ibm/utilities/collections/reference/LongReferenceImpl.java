/*
 * Mutable, unsynchronized long holder; equality spans every LongReference implementation and the
 * hash folds the value's two 32-bit halves.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

public class LongReferenceImpl implements LongReference, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final long MAX_VALUE = Long.MAX_VALUE;
    public static final long MIN_VALUE = Long.MIN_VALUE;
    
    private long ref;
    
    public LongReferenceImpl()
    {
    }
    
    public LongReferenceImpl(long ref)
    {
        this.ref = ref;
    }
    
    @Override
    public void clear()
    {
        this.ref =0;
    }
    
    @Override
    public long dec()
    {
        return --this.ref;
    }

    @Override
    public long dec(long decrement)
    {
        return this.ref -= decrement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof LongReference)
            return Algorithm.equal(this.ref, ((LongReference)obj).get());
        else
            return false;
    }
    
    @Override
    public long get()
    {
        return this.ref;
    }
    
    @Override
    public int hashCode()
    {
        // Xors the high and low words: 4294967297 (0x100000001) has both halves equal to 1, so it
        // hashes to 0, like 0 itself.
        return (int)(this.ref ^ (this.ref >>> 32));
    }

	@Override
	public long inc()
	{
	    return ++this.ref;
	}

    @Override
    public long inc(long increment)
    {
        // Plain long arithmetic that wraps on overflow: MAX_VALUE plus 1 gives MIN_VALUE.
        return this.ref += increment;
    }
    
	@Override
	public long set(long l)
	{
	    final long oldValue = this.ref;
	    this.ref = l;
        // Returns the value held before the overwrite.
        return oldValue;
	}
	
	public String toString()
	{
	    return Long.toString(this.ref);
	}
}
