/*
 * Mutable byte cell contract: read, replace returning the old value, reset, increment and
 * decrement.
 */
package com.ibm.utilities.collections.reference;

public interface ByteReference
{
    public void clear();
    public byte dec();
    public byte dec(byte decrement);    
    public byte get();
    public byte inc();
    public byte inc(byte increment);    
    public byte set(byte reference);
}
