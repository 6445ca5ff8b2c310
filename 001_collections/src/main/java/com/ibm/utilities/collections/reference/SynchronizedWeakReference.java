/*
 * Caches the generated object behind a WeakReference, which the collector may clear once no strong
 * reference remains, so the delegate may run again after any collection.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Functional;

import java.lang.ref.WeakReference;

public final class SynchronizedWeakReference<T> 
    extends 
        SynchronizedReference<T>
{
    public SynchronizedWeakReference(Functional.Generator<? extends T> generator)
    {
    	super(generator);
    }
    
    protected WeakReference<T> createReference(T object)
    {
    	return new WeakReference<T>(object);
    }
}
