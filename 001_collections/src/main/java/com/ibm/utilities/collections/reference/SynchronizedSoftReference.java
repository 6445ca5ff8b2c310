/*
 * Caches the generated object behind a SoftReference, which the collector clears only under memory
 * pressure, so regeneration stays rare.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Functional;

import java.lang.ref.SoftReference;

public final class SynchronizedSoftReference<T> 
    extends 
        SynchronizedReference<T>
{
	public SynchronizedSoftReference(Functional.Generator<? extends T> dataFactory)
	{
		super(dataFactory);
	}
	
	protected SoftReference<T> createReference(T object)
	{
		return new SoftReference<T>(object);
	}
}
