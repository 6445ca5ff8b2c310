/*
 * Holds one byte and implements the mutable byte contract with unsynchronized arithmetic that
 * wraps on overflow; equals is not overridden, so instances compare by identity.
 */
package com.ibm.utilities.collections.reference;

import java.io.Serializable;

public class ByteReferenceImpl implements ByteReference, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static final byte MAX_VALUE = Byte.MAX_VALUE;
    public static final byte MIN_VALUE = Byte.MIN_VALUE;
    
    private byte ref;
    
    public ByteReferenceImpl()
    {
    }
    
    public ByteReferenceImpl(byte reference)
    {
        this.ref = reference;
    }
    
    public void clear()
    {
        this.ref = 0;
    }
    
    public byte dec()
    {
        // Wraps around: decrementing -128 yields 127.
        return --this.ref;
    }

    public byte dec(byte decrement)
    {
        return this.ref -= decrement;
    }
    
    public byte get()
    {
        return this.ref;
    }
    
    public byte inc()
    {
        return ++this.ref;
    }
    
    public byte inc(byte increment)
    {
        // The compound assignment narrows the int sum back to byte, so 120 plus 10 stores and
        // returns -126.
        return this.ref += increment;
    }
    
    public byte set(byte reference)
    {
        final byte oldValue = this.ref;
        this.ref = reference;
        // Returns the value held before the overwrite, not the new one.
        return oldValue;
    }    
}
