package com.ibm.utilities.collections.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple, thread safe, non Map extending object. Provides some of the same behavior
 * as a Map (but not all). This map does not allow null keys and has a fixed capacity.
 *
 */
public class SafeHashMap
{
    /**
     * An instance of this gets queued in a bucket for each 
     * entry in the map.
     */
    private static class Entry
    {
        Object iKey = null;
        Object iValue = null;
        /**
         * The hash is cached so a chain scan compares ints before calling equals.
         */
        int iHashCode = 0;
        /**
         * Next entry in this bucket's singly linked chain; null ends the chain.
         */
        Entry iNext = null;
        
        Entry(Object aKey, Object aValue, int aHashCode)
        {
            init(aKey, aValue, aHashCode);
        }
        
        void init(Object aKey, Object aValue, int aHashCode)
        {
            iKey = aKey;
            iValue = aValue;
            iHashCode = aHashCode;
            iNext = null;
        }
    }
    
    /**
     * A simple stub entry class used as a bucket header...
     */
    private static class Bucket extends Entry
    {
        /**
         * A header holds no mapping. Its iNext is the first real entry, so insert and unlink never
         * special-case the head, and the header is also the lock for its chain.
         */
        Bucket()
        {
            super(null, null, 0);
        }
    }
    
    /**
     * This is where we keep our internal mappings...
     */
    private Bucket iBuckets[] = null;
    
    /**
     * The bucket count is fixed for the life of the map, so chains only lengthen as entries are
     * added. A capacity of 0 makes every put, get and remove fail with ArithmeticException in
     * bucketFor.
     */
    public SafeHashMap(int aCapacity)
    {
        init(aCapacity);
    }
    
    /**
     * Adds the <code>aKey</code> - <code>aValue</code> pair to
     * this map. If aKey is already contained in this map, its value
     * is updated to <code>aValue</code>.
     * 
     * @param aKey (cant be null)
     * @param aValue (can be null)
     */
    public void put(Object aKey, Object aValue)
    {
        // A null key throws NullPointerException here, before any lock is taken.
        int hash = aKey.hashCode(); 
        // Locking is per bucket, so operations on different buckets do not block each other.
        // iBuckets is only assigned during construction.
        Bucket bucket = bucketFor(hash);
        
        Entry lastInChain = bucket; 
        Entry thisInChain = bucket;
        
        // synchronize on bucket 
        synchronized(bucket)
        {
            // we start by looping as long as bucket has a "next"...
            do
            {
                lastInChain = thisInChain;
                thisInChain = thisInChain.iNext;
                
                // we've ended up on an empty spot...break our loop and add new entry...
                if(thisInChain == null)
                {
                    // Breaking here leaves lastInChain on the tail, where the new entry is
                    // appended.
                    break; // out of do loop...
                }
                
                // it's not null, but does it have our key?
                else if(thisInChain.iHashCode == hash && thisInChain.iKey.equals(aKey))
                {
                    // An existing key has its value replaced in place, and the chain order is
                    // unchanged.
                    thisInChain.iValue = aValue;
                    return; // ...aKey already exists in map,update and return
                }

            } while(true);
            
            // complete the chain with a new entry...
            lastInChain.iNext = new Entry(aKey, aValue, hash);            
        }
    }
    
    /**
     * Gets the value that <code>aKey</code> maps to in this map, or null if no such element
     * exists.
     * 
     * @param aKey (can't be null)
     * @return the value for mapped to <code>aKey</code> (possibly null) or null if no such mapping exists
     */
    public Object get(Object aKey)
    {
        Object value = null;
        int hash = aKey.hashCode();
        Bucket bucket = bucketFor(hash);
        
        Entry thisInChain = bucket;
        
        // synchronize on bucket 
        synchronized(bucket)
        {
            // we start by looping as long as bucket has a "next"...
            do
            {
                thisInChain = thisInChain.iNext;
                
                // we've reached the end without a match, no such key
                if(thisInChain == null)
                {
                    break; // end of chain reached...return null...
                }
                
                // it's not null, but does it have our key?
                else if(thisInChain.iHashCode == hash && thisInChain.iKey.equals(aKey))
                {
                    // null is returned both for an absent key and for a key mapped to null.
                    value = thisInChain.iValue;
                    break; // ...return the value...
                }

            } while(true);
        }
        return value; // no such key...
    }
    
    /**
     * Removes the <code>aKey</code> - value pair from the map. If no such mapping
     * exists no action is taken (and null is returned.)
     * 
     * @param aKey (can't be null)
     * @return the value previously mapped to <code>aKey</code> or null
     */
    public Object remove(Object aKey)
    {
        Object value = null;
        int hash = aKey.hashCode();
        Bucket bucket = bucketFor(hash);
        
        Entry lastInChain = bucket;
        Entry thisInChain = bucket;
        
        // synchronize on bucket 
        synchronized(bucket)
        {
            // we start by looping as long as bucket has a "next"...
            do
            {
                lastInChain = thisInChain;
                thisInChain = thisInChain.iNext;
                
                // we've reached the end without a match, no such key
                if(thisInChain == null)
                {
                    break; // end of chain reached...return null...
                }
                
                // it's not null, but does it have our key?
                else if(thisInChain.iHashCode == hash && thisInChain.iKey.equals(aKey))
                {
                    // lastInChain is left on the predecessor, which is relinked past the match
                    // below.
                    value = thisInChain.iValue;
                    break; // ...return the value...
                }

            } while(true);
            
            // we have to remove thisInChain
            if(thisInChain != null)
            {
                // we stitch up the chain
                lastInChain.iNext = thisInChain.iNext;
                // The removed entry no longer points into the chain.
                thisInChain.iNext = null;
            }
        }
        return value; // no such key...
    }
    
    /**
     * Clears the mappings in this map.
     */
    public void clear()
    {
        // Buckets are locked one at a time, not together. A put into a bucket that has already
        // been cleared survives this call.
        for(int i = 0; i < iBuckets.length; i++)
        {
            // synchronize on bucket 
            synchronized(iBuckets[i])
            {
                // we simply discard any entries set into this bucket...
                iBuckets[i].iNext = null;
            }
        }
    }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(1024);
        Entry thisInChain = null;
        int size = 0;
        
        buffer.append("{");
        // Each bucket is locked only while it is read, so the output is not one consistent
        // snapshot.
        for(int i = 0; i < iBuckets.length; i++)
        {
            thisInChain = iBuckets[i];
            // synchronize on bucket 
            synchronized(thisInChain)
            {
                do
                {
                    thisInChain = thisInChain.iNext;
                    
                    // we've ended up on an empty spot...
                    if(thisInChain == null)
                    {
                        break; // out of do loop...
                    }
                    // it's not null...a real entry...
                    else
                    {
                        buffer.append(thisInChain.iKey);
                        buffer.append(" = ");
                        buffer.append(thisInChain.iValue);
                        buffer.append(", ");
                        size++;
                    }
                }
                while(true);
            }
        }
        
        buffer.append("-> load factor = ");
        // Integer percentage of entries per bucket, e.g. 5 entries in 13 buckets gives 500 / 13 =
        // 38.
        buffer.append( (size*100) / iBuckets.length);
        buffer.append("% <-}");
        return buffer.toString();
    }
    
    /**
     * Returns a list of all the keys in the map.
     * 
     * @return a list of all the keys in the map.
     */
    public List keyDump()
    {
        // The initial capacity is the bucket count, not the entry count; the list grows as needed.
        List keys = new ArrayList(iBuckets.length);
        Entry thisInChain = null;
        
        for(int i = 0; i < iBuckets.length; i++)
        {
            thisInChain = iBuckets[i];
            // synchronize on bucket 
            synchronized(thisInChain)
            {
                do
                {
                    thisInChain = thisInChain.iNext;
                    
                    // we've ended up on an empty spot...
                    if(thisInChain == null)
                    {
                        break; // out of do loop...
                    }
                    // it's not null...a real entry...
                    else
                    {
                        keys.add(thisInChain.iKey);
                    }
                }
                while(true);
            }
        }
        return keys;
    }
    
    /**
     *<code>
     *  MASK  = 0x7FFFFFFF; // (~(1 << 31))
     *  index = (hash & MASK) % iBuckets.length;
     *</code>
     */
    private final Bucket bucketFor(int aHashCode)
    {
        // Masking clears the sign bit so the remainder is never negative, even for
        // Integer.MIN_VALUE. For example, hash -7 masks to 2147483641, which gives index 4 with 13
        // buckets.
        return iBuckets[((aHashCode & 0x7FFFFFFF) % iBuckets.length)]; 
    }
    
    /**
     * Initializes our buckets.
     */
    private final void init(int aCapacity)
    {
        // we allocate the buckets..
        iBuckets = new Bucket[aCapacity];
        // Every slot gets its own header, so no bucket lock is null and each chain is guarded
        // independently.
        for(int i = 0; i < aCapacity; i++)
        {
            iBuckets[i] = new Bucket();
        } 
    }    
}
