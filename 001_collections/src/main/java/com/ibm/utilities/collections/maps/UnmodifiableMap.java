/*
 * Declares the read-only map contract: a Map that also offers for_each-style iteration,
 * MapAccessor lookup, key-to-value function and comparison interfaces, and is marked Unmodifiable.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Unmodifiable;
import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;

import java.util.Map;

public interface UnmodifiableMap<K, V> extends Map<K, V>, Algorithm.ForEach<Map.Entry<K, V>>, MapAccessor<V>,
                Functional.UnaryOperator<K, V>,
                Iterable<Map.Entry<K, V>>,
                Functional.UnaryCompare<K>, Functional.BinaryCompare<K, V>,
                Unmodifiable, com.ibm.utilities.collections.Cloneable<UnmodifiableMap<K, V>>
{
    /**
     * These overrides narrow the return types so clones and key, value and entry views are
     * themselves unmodifiable types.
     */
    @Override
    public UnmodifiableMap<K, V> clone();
    @Override
    public UnmodifiableSet<Entry<K, V>> entrySet();
    @Override
    public UnmodifiableSet<K> keySet();
    @Override
    public UnmodifiableCollection<V> values();
}
