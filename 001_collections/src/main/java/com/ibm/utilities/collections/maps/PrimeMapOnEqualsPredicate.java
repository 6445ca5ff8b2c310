/*
 * Makes equality and hashing of keys and values pluggable. Each map carries one predicate for keys
 * and one for values, fixed at construction, and the protected keyEquals, keyHashCode, valueEquals
 * and valueHashCode hooks delegate to them. The capacity-based constructors lead to the
 * four-argument one; the convenience ones supply a capacity of 13 and a load factor of 0.75, and
 * the four-argument one replaces any null predicate with the default. Copying from another map
 * sizes the table to the source's entry count and then inserts every pair through putAll.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.DefaultEqualsPredicate;
import com.ibm.utilities.collections.EqualsPredicate;

import java.util.Map;

public class PrimeMapOnEqualsPredicate<K, V> extends PrimeMap<K, V>
{
    public static final EqualsPredicate DEFAULT_PREDICATE = DefaultEqualsPredicate.SINGLETON;
    private static final long serialVersionUID = 85L;
    
    /**
     * Null means "use the default", so both predicate fields are non-null and the delegating hooks
     * need no null check.
     */
    private static final EqualsPredicate box(EqualsPredicate predicate)
    {
        return predicate != null ? predicate : DEFAULT_PREDICATE;
    }
        
    public PrimeMapOnEqualsPredicate(EqualsPredicate keyPredicate)
    {
        this(keyPredicate, DEFAULT_PREDICATE); 
    }
    
    public PrimeMapOnEqualsPredicate(EqualsPredicate keyPredicate, EqualsPredicate valuePredicate)
    {
        this(13, keyPredicate, valuePredicate);
    }
    
    public PrimeMapOnEqualsPredicate(int capacity, EqualsPredicate keyPredicate)
    {
        this(capacity, keyPredicate, DEFAULT_PREDICATE);
    }
    
    public PrimeMapOnEqualsPredicate(int capacity, EqualsPredicate keyPredicate, EqualsPredicate valuePredicate)
    {
        this(capacity, 0.75F, keyPredicate, valuePredicate);
    }
    
    public PrimeMapOnEqualsPredicate(int capacity, float loadFactor, EqualsPredicate keyPredicate)
    {
        this(capacity, loadFactor, keyPredicate, DEFAULT_PREDICATE);
    }
    
    public PrimeMapOnEqualsPredicate(int capacity, float loadFactor, EqualsPredicate keyPredicate, EqualsPredicate valuePredicate)
    {
        super(capacity, loadFactor);
        this.keyPredicate = box(keyPredicate);
        this.valuePredicate = box(valuePredicate);
    }
    
    public PrimeMapOnEqualsPredicate(Map<? extends K, ? extends V> map, EqualsPredicate keyPredicate)
    {
        this(map, keyPredicate, DEFAULT_PREDICATE);
    }
    
    public PrimeMapOnEqualsPredicate(Map<? extends K, ? extends V> map, EqualsPredicate keyPredicate, EqualsPredicate valuePredicate)
    {
        // The table is sized to the source's entry count before putAll runs; for example, a
        // 5-entry source starts with capacity 5 and the default load factor of 0.75.
        this(map.size(), keyPredicate, valuePredicate);
        putAll(map);
    }
    
    public PrimeMapOnEqualsPredicate(PrimeMapOnEqualsPredicate<? extends K, ? extends V> map)
    {
        // The new map inherits the source's predicates, so the copy compares and hashes keys and
        // values exactly as the original does.
        this(map, map.keyPredicate, map.valuePredicate);
    }
    
    @Override
    public PrimeMapOnEqualsPredicate<K, V> clone()
    {
        return new PrimeMapOnEqualsPredicate<K, V>(this);
    }
    
    private final EqualsPredicate keyPredicate;
    private final EqualsPredicate valuePredicate;
    
    public final EqualsPredicate getKeyPredicate()
    {
        return keyPredicate;
    }
    
    public final EqualsPredicate getValuePredicate()
    {
        return valuePredicate;
    }
    
    /**
     * Declared final, so subclasses change comparison behavior by passing predicates rather than
     * by overriding these hooks.
     */
    protected final boolean keyEquals(Object key, Object otherKey)
    {
        return keyPredicate.equals(key, otherKey);
    }
    
    protected final int keyHashCode(Object key)
    {
        return keyPredicate.hashCode(key);
    }
    
    protected final boolean valueEquals(Object value, Object otherValue)
    {
        return valuePredicate.equals(value, otherValue);
    }
    
    protected final int valueHashCode(Object value)
    {
        return valuePredicate.hashCode(value);
    }
}
