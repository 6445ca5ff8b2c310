/*
 * Specializes the predicate-based map for String keys and String[] values. Keys are compared with
 * the default equality predicate, and values are compared through the array predicate. The
 * overridden hooks return keys and arrays unchanged and print arrays element by element.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.ArrayEqualsPredicate;
import com.ibm.utilities.collections.DefaultEqualsPredicate;
import com.ibm.utilities.collections.EqualsPredicate;

import java.util.Arrays;
import java.util.Map;

/**
 * A map for parameters (keys are strings and values are string arrays.)
 */
public class ParameterPrimeMap extends PrimeMapOnEqualsPredicate<String, String[]>
{
    private static final EqualsPredicate KEY_PREDICATE = DefaultEqualsPredicate.SINGLETON;
    private static final EqualsPredicate VALUE_PREDICATE = ArrayEqualsPredicate.SINGLETON;
    private static final long serialVersionUID = 85L;
        
    public ParameterPrimeMap()
    {
        super(KEY_PREDICATE, VALUE_PREDICATE); 
    }
    
    public ParameterPrimeMap(int capacity)
    {
        super(capacity, KEY_PREDICATE, VALUE_PREDICATE);
    }
    
    public ParameterPrimeMap(int capacity, float loadFactor)
    {
        super(capacity, loadFactor, KEY_PREDICATE, VALUE_PREDICATE);
    }
    
    public ParameterPrimeMap(Map<? extends String, ? extends String[]> map)
    {
        super(map, KEY_PREDICATE, VALUE_PREDICATE);
    }
    
    /**
     * Copies through the Map constructor, which sizes the new table to this map's size, reinserts
     * every pair, and supplies the same two predicates again.
     */
    public ParameterPrimeMap clone()
    {
        return new ParameterPrimeMap(this);
    }
    
    /**
     * Strings are immutable, so the same reference is returned as the clone.
     */
    protected final String keyClone(String key)
    {
        return key;
    }
    
    protected final String keyToString(Object key)
    {
        return key.toString();
    }
    
    protected final String[] valueClone(String[] value)
    {
        return value;
    }
    
    protected final String valueToString(Object value)
    {
        // Arrays print their elements, so {"a","b"} gives "[a, b]"; any other value, including
        // null, goes through String.valueOf, so null yields "null".
        return (value instanceof Object[]) ? Arrays.toString((Object[]) value) : String.valueOf(value);
    }
}
