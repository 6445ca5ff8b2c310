/*
 * Lazily builds one object through the delegate generator and caches it behind a soft or weak
 * reference that the subclass makes, so the collector may reclaim it and a later generate or get
 * rebuilds it. generate first reads the volatile field without locking, then rechecks and creates
 * under the private lock; set swaps the object under that lock without calling the delegate.
 */
package com.ibm.utilities.collections.reference;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SynchronizedReference<T> 
    implements 
        Functional.Generator<T>,
        Reference<T>
{
	private final static String LOG_CLASS = 
	    SynchronizedReference.class.getName();
	private final static Level LOG_LEVEL = Level.FINER;
	private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);
	
	private final Functional.Generator<? extends T> delegate;
	/**
	 * Volatile so the unlocked read in generate sees a reference published by another thread
	 * inside the lock.
	 */
	private volatile java.lang.ref.Reference<T> reference;
	private final Object lock = new Object();

	protected SynchronizedReference(Functional.Generator<? extends T> delegate)
	{
	    assert delegate != null;
	    this.delegate = delegate;
	}

	@Override
	public void clear()
	{
	    this.reference = null;
	}

	private final T createObject() throws StlException
	{
    	final boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
    	if (isLoggable) LOGGER.entering(LOG_CLASS, "createObject()");
            
    	final T object = this.delegate.generate();
    	
    	if (isLoggable) LOGGER.exiting(LOG_CLASS, "createObject()", 
    	    toString(object));
    	    
    	return object;
	}
    
	protected abstract java.lang.ref.Reference<T> createReference(T object);
	
	@Override
    public T generate() throws StlException
    {
		// Implements the double-check idiom.
    	java.lang.ref.Reference<T> reference = this.reference;
        // A referent already cleared by the collector also yields null and forces regeneration.
        T object = (reference != null) ? reference.get() : null;
		
        if (object == null)
        {
        	synchronized (this.lock)
        	{
        		// Re-read under the lock, since another thread may have installed a live object
        		// meanwhile.
        		reference = this.reference;
        		object = ((reference != null) ? reference.get() : null);
        		
        		if (object == null)
        		{
        			object = this.createObject();
        			this.reference = this.createReference(object);
        		}
        	}
        }

        assert object != null;
        
        // Returns the strong local instead of re-reading the reference, which the collector could
        // clear right after creation.
        return object;
    }
	
	@Override
	public T get()
	{
		// StlException must be unchecked, since get calls generate without declaring it.
		return this.generate();
	}

	/**
	 * Atomically replaces the underlying object with the specified object. 
	 * This method will not invoke the delegate object to generate a 
	 * new object.
	 * @param object the object to be introduced
	 * @return the previously held object, or null if there was none
	 */
	@Override
	public T set(T object)
	{
		T oldObject = null;
		
		synchronized (this.lock)
      	{
			// Null when nothing was set or the collector already cleared the old object.
			oldObject = (this.reference != null) ? this.reference.get() : null;
			this.reference = this.createReference(object);
      	}
        
		return oldObject;
	}
	
    private final String toString(Object object)
    {
        return (object != null) ? object.getClass().getName() : "(null)";
    } 
}
