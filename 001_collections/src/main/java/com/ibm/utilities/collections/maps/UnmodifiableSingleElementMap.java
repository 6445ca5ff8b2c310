package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.lists.UnmodifiableSingleElementList;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.sets.UnmodifiableSingleElementSet;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.util.Map;

/**
 * Unmodifiable map with one element
 * 
 * @param <K>
 * key type
 *
 * @param <V>
 * value type
 *
 */
public class UnmodifiableSingleElementMap<K, V> extends AbstractUnmodifiableMap<K, V>
        implements Map<K, V>, MapEx<K, V>, MapAccessor<V>, Map.Entry<K, V>, Serializable, Cloneable {

    /**
     * Test whether two objects are equal in a null-safe way; if the first object is null, returns
     * <code>true</code> only if the second is null too. Returns true for identical objects.
     */
    private static boolean safeEquals(final Object u, final Object v) {
        // Two nulls count as equal, and a null first argument never calls equals.
        return u == v || u != null && u.equals(v);
    }

    private static final long serialVersionUID = 1L << 0;

    // key stored in map
    private final UnmodifiableSingleElementSet<K> key;

    /*
     * value collection
     */
    private final UnmodifiableSingleElementList<V> value;

    /**
     * Holds this map itself as its single entry.
     */
    private final UnmodifiableSingleElementSet<Entry<K, V>> entry;

    /**
     * Construct map with <code>key</code> and <code>value</code>.
     * 
     * @param key
     * key of single element in map
     * 
     * @param value
     * value of single element in map
     */
    public UnmodifiableSingleElementMap(final K key, final V value) {

        // Key and value are non-null, which lets hashCode call hashCode on both without checks.
        assert key != null;
        assert value != null;
        this.key = new UnmodifiableSingleElementSet<K>(key);
        this.value = new UnmodifiableSingleElementList<V>(value);
        // Passing this works because the map also implements Map.Entry.
        entry = new UnmodifiableSingleElementSet<Entry<K, V>>(this);
    }

    /**
     * Construct map with <code>key</code> and <code>value</code>.
     * 
     * @param entry
     * key/value pair
     */
    public UnmodifiableSingleElementMap(final Entry<? extends K, ? extends V> entry) {

        this(entry.getKey(), entry.getValue());
    }

    /**
     * Clone method for immutable class, returns this object.
     * 
     * @return cloned object
     */
    @Override
    public UnmodifiableMap<K, V> clone() {

        return this;
    }

    /**
     * Return whether set contains key.
     * 
     * @param key
     * key to search for
     * 
     * @return whether map contains key
     */
    @Override
    public boolean containsKey(final Object key) {

        return keyEquals(key);
    }

    /**
     * Return true if map contains value.
     * 
     * @param value
     * value to search for
     * 
     * @return whether map contains value
     */
    @Override
    public boolean containsValue(final Object value) {

        return valueEquals(value);
    }

    @Override
    public Entry<K, V> entry(final Object key) {

        return keyEquals(key) ? this : null;
    }

    /**
     * Return entry set.
     * 
     * @return entry set.
     */
    @Override
    public UnmodifiableSet<Entry<K, V>> entrySet() {

        return entry;
    }

    /**
     * Test whether map is equal to another object.
     * 
     * @param u
     * returns <code>true</code> if object is equal to this
     * 
     * @return whether current map is equal to another object.
     */
    @Override
    public boolean equals(final Object u) {
        if (u == this) {
            return true;
        }
        // This object is both an Entry and a Map. An Entry with the same key and value is treated
        // as equal, and this branch also handles another single-element map.
        if (u instanceof Entry) {
            final Entry<?, ?> u1 = (Entry<?, ?>) u;
            return safeEquals(getKey(), u1.getKey()) && safeEquals(getValue(), u1.getValue());
        }
        if (u instanceof Map) {
            final Map<?, ?> u1 = (Map<?, ?>) u;
            if (u1.size() == 1) {
                // Since the value is never null, an absent key, where get returns null, cannot
                // match.
                return safeEquals(getValue(), u1.get(getKey()));
            }
            return false;
        }
        return false;
    }

    /**
     * Safe iteration.
     * 
     * @param op
     * operator that maps element into value type <code>T</code>
     * 
     * @return value
     */
    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super Entry<K, V>, ? extends Boolean> op)
            throws StlException {
        // Called exactly once, on the map acting as its own entry.
        return op.unFct(this);
    }

    /**
     * Safe iteration with flyweight that ensures no side effects.
     * 
     * @param op
     * flyweight operator (no side effects, only calculates return value from parameter)
     * 
     * @param p
     * parameter of type <code>P</code>
     * 
     * @return value
     */
    @Override
    public <P> Boolean forEach(
            final Functional.UnaryOperatorFlyweight<? super Entry<K, V>, ? extends Boolean, ? super P> op,
            final P p) throws StlException {
        return op.unFct(this, p);
    }

    /**
     * Return value based on key of single element.
     * 
     * @param key
     * to get value for
     * 
     * @return value
     */
    @Override
    public V get(final Object key) {

        return keyEquals(key) ? value.get() : null;
    }

    @Override
    public K getKey() {
        return key.get();
    }

    @Override
    public V getValue() {
        return value.get();
    }

    /**
     * Return hash code.
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {

        // The same number as Map.Entry.hashCode and as Map.hashCode for a one-entry map, so it
        // agrees with equals on either kind.
        return key.get().hashCode() ^ value.get().hashCode();
    }

    /**
     * Test whether map is empty.
     * 
     * @return <code>true</code> if map is empty
     */
    @Override
    public boolean isEmpty() {

        return false;
    }

    private final boolean keyEquals(final Object key) {

        return safeEquals(this.key.get(), key);
    }

    /**
     * Return collection of keys, which consists of a single element.
     * 
     * @return key set
     */
    @Override
    public UnmodifiableSet<K> keySet() {

        return key;
    }

    @Override
    public V setValue(final V value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Return number of elements in map.
     * 
     * @return size
     */
    @Override
    public int size() {

        return 1;
    }

    private final boolean valueEquals(final Object value) {

        return safeEquals(this.value.get(), value);
    }

    /**
     * Return unmodifiable collection of values.
     * 
     * @return collection of values
     */
    @Override
    public UnmodifiableCollection<V> values() {

        return value;
    }
}
