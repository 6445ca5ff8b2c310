/*
 * Mutable, unsynchronized holder for one object reference, possibly null; equality spans every
 * Reference implementation, while hash and text come from the held object.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Algorithm;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public class ReferenceImpl<T> implements Reference<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    private T ref;
	
	public ReferenceImpl()
	{
	}
	
	public ReferenceImpl(T reference)
	{
	    this.ref = reference;
	}
	
    @Override
    public void clear()
    {
        this.ref = null;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        else if (obj instanceof Reference)
            return Algorithm.equal(this.ref, ((Reference<T>)obj).get());
        else
            return false;
    }

	@Override
	public T get()
	{
		return this.ref;
	}
	
    @Override
    public int hashCode()
    {
        // An empty holder hashes to 0; the hash changes whenever set or clear changes the held
        // object.
        return (this.ref != null) ? this.ref.hashCode() : 0;
    }	
	
	@Override
	public T set(final T reference)
	{
		final T oldValue = this.ref;
		this.ref = reference;
		return oldValue;
	}

	@Override
	public String toString()
	{
	    // Prints (null) for an empty holder instead of dereferencing null.
	    return (this.ref != null) ? this.ref.toString() : "(null)";
	}   
}
