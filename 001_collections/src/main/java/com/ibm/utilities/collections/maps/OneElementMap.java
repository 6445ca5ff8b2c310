/*
 * Holds at most one key-value pair and acts as both a Map and its own single entry. Because of
 * this, entrySet hands out the map itself, and calling setValue on that entry changes the map.
 * Emptiness is read from the two fields: the map counts as empty only while the key and the value
 * are both null, and size, keySet, values and entrySet all follow that test.
 */
package com.ibm.utilities.collections.maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class OneElementMap<K, V> implements Map<K, V>, Map.Entry<K, V>
{
    private K iKey;
    private V iValue;
    
    public OneElementMap(K aKey, V aValue)
    {
        iKey = aKey;
        iValue = aValue;
    }
    
    public OneElementMap()
    {
        this(null, null);
    }
    
    public int size()
    {
        return isEmpty() ? 0 : 1;
    }
    
    public boolean isEmpty()
    {
        // A pair with a null value still counts: put("a", null) gives size 1, while put(null,
        // null) reads as empty.
        return iKey == null && iValue == null;
    }
    
    public boolean containsKey(Object key)
    {
        return key.equals(iKey);
    }
    
    public boolean containsValue(Object value)
    {
        return value.equals(iValue);
    }
    
    public V get(Object key)
    {
        return containsKey(key) ? iValue : null;
    }
    
    public V put(K key, V value)
    {
        // Any put replaces the single pair, even under a different key, and returns the value it
        // displaced; for example put("a", 1) then put("b", 2) returns 1 and drops "a".
        V oldValue = iValue;
        iKey = key;
        iValue = value;
        return oldValue;
    }
    
    public V remove(Object key)
    {
        V oldValue = null;
        // On a key mismatch nothing changes and the result is null.
        if(key.equals(iKey))
        {
            oldValue = iValue;
            iKey = null;
            iValue = null;
        }
        return oldValue;
    }
    
    public void putAll(Map<? extends K, ? extends V> map)
    {
        // An empty source does nothing, and a one-entry source replaces the held pair; anything
        // larger is rejected before any field changes.
        if(map.size() <= 1)
            for(Entry<? extends K, ? extends V> entry : map.entrySet())
                put(entry.getKey(), entry.getValue());
        else
            throw new IllegalArgumentException("this map can only hold one element");
    }
    
    public void clear()
    {
        iKey = null;
        iValue = null;
    }
    
    public Set<K> keySet()
    {
        return isEmpty() ? Collections.<K>emptySet() : Collections.singleton(iKey);
    }
    
    public Collection<V> values()
    {
        return isEmpty() ? Collections.<V>emptyList() : Collections.singletonList(iValue);
    }
    
    public Set<Entry<K, V>> entrySet()
    {
        return isEmpty() ? Collections.<Entry<K, V>>emptySet() : Collections.<Entry<K, V>>singleton(this);
    }

    public K getKey()
    {
        return iKey;
    }

    public V getValue()
    {
        return iValue;
    }

    public V setValue(V value)
    {
        V oldValue = iValue;
        iValue = value;
        return oldValue;
    }
}
