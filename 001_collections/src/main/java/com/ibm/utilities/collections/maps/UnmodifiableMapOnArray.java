/*
 * Holds an immutable map in one Object array: the keys in the first half, sorted by a comparator,
 * and each key's value in the second half at the key's index plus len. Every constructor fills the
 * array, then puts the keys in order with Algorithm.sort, which reorders pairs through the
 * Sortable hooks get(int) and swap. The only constructor that skips the sort is the SortedMap one,
 * because its source already iterates in order. Lookups run a binary search over the key half.
 * Iteration, the key set and the value collection all read the same shared array, and the views
 * are built lazily.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.collections.UnmodifiableCollectionOnSubArray;
import com.ibm.utilities.collections.iterators.AbstractUnmodifiableIterator;
import com.ibm.utilities.collections.sets.AbstractUnmodifiableSet;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.sets.UnmodifiableSortedSet;
import com.ibm.utilities.collections.sets.UnmodifiableSortedSetOnArray;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.SortedMap;

/**
 * Create an immutable map backed by a simple array.
 * 
 * 
 * 
 * @param <K>
 * Type of key stored in map
 * 
 * @param <V>
 * Type of value stored in map
 * 
 */
public class UnmodifiableMapOnArray<K, V> extends AbstractUnmodifiableMap<K, V>
        implements Map<K, V>, Algorithm.Sortable<K>, MapEx<K, V>, MapAccessor<V>, Serializable, Cloneable {

    /**
     * Flyweight cursor that is both the iterator and the entry it returns, so each call to next()
     * changes the entry handed out by the previous call; callers that keep entries must copy the
     * key and value first.
     */
    private final class EntryIterator extends AbstractUnmodifiableIterator<Entry<K, V>>
            implements Entry<K, V>, Enumeration<Entry<K, V>> {

        private int current;
        private final int last;

        /**
         * The cursor starts one slot before from, so the first next() lands on from. For from 0
         * and len 0, last is -1 and current is -1, and hasNext is false at once.
         */
        private EntryIterator(final int from, final int len) {
            last = from + len - 1;
            current = from - 1;
        }

        @Override
        public K getKey() {

            return (K) data[current];
        }

        @Override
        public V getValue() {

            // Here len is the outer map's field, not the constructor argument, so the value paired
            // with key index i is read from i + len.
            return (V) data[current + len];
        }

        @Override
        public boolean hasMoreElements() {

            return hasNext();
        }

        @Override
        public boolean hasNext() {

            return current < last;
        }

        @Override
        public Entry<K, V> next() {

            // Checks the bound before advancing, so current never moves past last and
            // getKey/getValue keep pointing at the final entry.
            if (current >= last) {
                throw new NoSuchElementException();
            }
            current++;
            return this;
        }

        @Override
        public Entry<K, V> nextElement() {

            return next();
        }

        @Override
        public V setValue(final V value) {

            throw new UnsupportedOperationException();
        }
    }

    /**
     * Entry view with no state of its own; every operation reads the enclosing map's array, so it
     * needs no copying and clone can return the same instance.
     */
    private final class EntrySet extends AbstractUnmodifiableSet<Entry<K, V>> {

        @Override
        public UnmodifiableSet<Entry<K, V>> clone() {

            return this;
        }

        @Override
        public boolean contains(final Object o) {

            // Finds the key by binary search, then compares the stored value with Algorithm.equal;
            // an entry whose key is present but whose value differs is not contained.
            final Entry<?, ?> e = (Entry<?, ?>) o;
            final int i = getIndexOf(0, len, e.getKey());
            return i >= 0 && Algorithm.equal(e.getValue(), data[i + len]);
        }

        /**
         * Get an enumeration of elements in set.
         * 
         * @return enumeration
         */
        @Override
        public Enumeration<Entry<K, V>> enumeration() {

            return new EntryIterator(0, len);
        }

        @Override
        public Boolean forEach(final Functional.UnaryOperator<? super Entry<K, V>, ? extends Boolean> op)
                throws StlException {

            return UnmodifiableMapOnArray.this.forEach(op);
        }

        @Override
        public <P> Boolean forEach(
                final Functional.UnaryOperatorFlyweight<? super Entry<K, V>, ? extends Boolean, ? super P> op,
                final P p) throws StlException {

            return UnmodifiableMapOnArray.this.forEach(op, p);
        }

        @Override
        public int hashCode() {

            // Reuses the map's cached hash; the map hash is the sum of the entry hashes, which is
            // exactly the hash of the set of entries.
            return hashCode;
        }

        @Override
        public boolean isEmpty() {

            return len == 0;
        }

        @Override
        public Iterator<Entry<K, V>> iterator() {

            return new EntryIterator(0, len);
        }

        @Override
        public int size() {

            return len;
        }

        /**
         * Used as a membership predicate over entries, so it has the same meaning as contains.
         */
        @Override
        public boolean unCmp(final Entry<K, V> u) {

            return contains(u);
        }
    }

    /**
     * Sorted key view built from the first len slots of the map's array and the map's comparator.
     */
    private static class KeySet<T> extends UnmodifiableSortedSetOnArray<T> {

        private KeySet(final int len, final Object[] data, final Comparator<? super T> comparator) {

            super(len, (T[]) data, comparator);
        }
    }

    /**
     * Mutable pair reused by forEach for every entry in turn; setValue only changes this holder,
     * never the map's array.
     */
    private static final class PairImpl<K, V> implements Entry<K, V> {

        private K key;
        private V value;

        @Override
        public K getKey() {

            return key;
        }

        @Override
        public V getValue() {

            return value;
        }

        @Override
        public V setValue(final V value) {

            final V temp = this.value;
            this.value = value;
            return temp;
        }
    }

    /**
     * Value view starting at offset len with length len, which is exactly the value half of the
     * map's array.
     */
    private static class ValueCollection<T> extends UnmodifiableCollectionOnSubArray<T> {

        private ValueCollection(final int from, final int len, final Object[] data) {

            super(from, len, (T[]) data);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object[] createArray(final Map<?, ?> map) {

        final int len = map.size();
        final Object[] data = new Object[2 * len];
        int index = 0;
        for (final Entry<?, ?> entry : Algorithm.iterable(map)) {
            data[index + len] = entry.getValue();
            data[index++] = ((Entry<Object, Object>) entry).getKey();
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private static Object[] createArray(final Map<?, ?> map, final MapAccessor<?> keyAccessor,
            final MapAccessor<?> valueAccessor) {

        final int len = map.size();
        final Object[] data = new Object[2 * len];
        int index = 0;
        for (final Entry<?, ?> entry : Algorithm.iterable(map)) {
            final Object key = keyAccessor.get(((Entry<Object, Object>) entry).getKey());
            if (key != null) {
                data[index + len] = valueAccessor.get(((Entry<Object, Object>) entry).getValue());
                data[index++] = key;
            }
        }
        // Compacts the array when entries were dropped. For example, with len 3 and one null key,
        // index is 2: the keys come from data[0..1] and the values from data[3..4], and they go
        // into a new array of length 4 at offsets 0 and 2.
        if (index < len) {
            final Object[] data2 = new Object[2 * index];
            System.arraycopy(data, 0, data2, 0, index);
            System.arraycopy(data, len, data2, index, index);
            return data2;
        }
        return data;
    }

    /**
     * Follows the Map.hashCode rule: the sum over entries of key hash XOR value hash, where null
     * counts as 0. One entry with key hash 3 and value hash 5 gives 3 ^ 5 = 6.
     */
    private static final int getHashCode(final int len, final Object[] data) {

        int result = 0;
        for (int index = 0; index < len; index++) {
            result += getHashCode(data[index], data[index + len]);
        }
        return result;
    }

    private static final int getHashCode(final Object o) {

        return o == null ? 0 : o.hashCode();
    }

    private static final int getHashCode(final Object key, final Object value) {

        return getHashCode(key) ^ getHashCode(value);
    }

    private static final long serialVersionUID = 70L;

    /**
     * Orders the key half. The binary search in getIndexOf depends on it matching the sorted order
     * of the keys.
     */
    private final Comparator<? super K> comparator;

    /**
     * Keys in [0, len), values in [len, 2*len). The pair at index i is data[i] and data[i + len].
     */
    private final Object[] data;

    /**
     * Lazily created and transient, so it is rebuilt on first use after deserialization.
     */
    private transient UnmodifiableSet<Entry<K, V>> entrySet;

    /**
     * Computed once in each constructor, which is possible because the content never changes
     * afterwards.
     */
    private final int hashCode;

    private transient UnmodifiableSortedSet<K> keySet;

    /**
     * Number of entries, which is half the array length. It fixes where the value half starts.
     */
    private final int len;

    private transient ValueCollection<V> values;

    /**
     * Create a UnmodifiableMapOnArray from a key/value array.
     * 
     * @param copy
     * create a copy of the array if <code>true</code>
     * 
     * @param data
     * key/value pair array (keys first half, values second half).
     * 
     * @param comparator
     * comparator for keys
     */
    public UnmodifiableMapOnArray(final boolean copy, final Object[] data, final Comparator<? super K> comparator) {

        assert data != null;
        assert comparator != null;
        this.comparator = comparator;
        len = data.length / 2;
        this.data = copy ? Arrays.copyOf(data, data.length) : data;
        Algorithm.sort(0, len, this, this.comparator);
        hashCode = getHashCode(len, this.data);
    }

    /**
     * Create a UnmodifiableMapOnArray from a collection of keys and values.
     * 
     * @param keys
     * collection of keys
     * 
     * @param values
     * collection of values
     * 
     * @param comparator
     * comparator for keys
     */
    public UnmodifiableMapOnArray(final Collection<? extends K> keys, final Collection<? extends V> values,
            final Comparator<? super K> comparator) {

        assert keys != null;
        assert values != null;
        // Keys and values are walked in parallel. Extra values beyond the number of keys are never
        // read.
        assert keys.size() <= values.size();
        assert comparator != null;
        this.comparator = comparator;
        len = keys.size();
        data = new Object[2 * len];
        int index = 0;
        final Iterator<? extends V> iterator = values.iterator();
        // The value is stored before index is incremented, so it lands at the same pair position
        // as its key.
        for (final K key : keys) {
            data[index + len] = iterator.next();
            data[index++] = key;
        }
        Algorithm.sort(0, len, this, this.comparator);
        hashCode = getHashCode(len, data);
    }

    /**
     * Create map on elements of set.
     * 
     * @param set
     * set
     * 
     * @param keyOp
     * key operator
     * 
     * @param valueOp
     * value operator
     * 
     * @param comparator
     * comparator of keys
     */
    public <K1, V1, P> UnmodifiableMapOnArray(final Collection<? extends P> set,
            final Functional.UnaryOperator<? super P, ? extends K> keyOp,
            final Functional.UnaryOperator<? super P, ? extends V> valueOp,
            final Comparator<? super K> comparator) {

        assert set != null;
        assert keyOp != null;
        assert valueOp != null;
        assert comparator != null;
        this.comparator = comparator;
        len = set.size();
        data = new Object[2 * len];
        int index = 0;
        // Each element yields one key and one value through the two operators. The set's iteration
        // order is irrelevant because of the sort that follows.
        for (final P p : set) {
            data[index + len] = valueOp.unFct(p);
            data[index++] = keyOp.unFct(p);
        }
        Algorithm.sort(0, len, this, this.comparator);
        hashCode = getHashCode(len, data);
    }

    /**
     * Create an UnmodifiableMapOnArray based on map using comparator.
     */
    public UnmodifiableMapOnArray(final Map<? extends K, ? extends V> source, final Comparator<? super K> comparator) {

        assert comparator != null;
        assert source != null;
        this.comparator = comparator;
        len = source.size();
        data = createArray(source);
        Algorithm.sort(0, len, this, this.comparator);
        // Takes the source's hash instead of recomputing it; under the Map contract it equals the
        // sum that getHashCode would produce for the same entries.
        hashCode = source.hashCode();
    }

    /**
     * Create an UnmodifiableMapOnArray based on map using comparator and accessors.
     */
    public UnmodifiableMapOnArray(final Map<? extends K, ? extends V> source, final MapAccessor<? extends K> keyOp,
            final MapAccessor<? extends V> valueOp, final Comparator<? super K> comparator) {

        assert comparator != null;
        assert source != null;
        assert keyOp != null;
        assert valueOp != null;
        this.comparator = comparator;
        data = createArray(source, keyOp, valueOp);
        // The size must come from the built array, not from the source, because entries with a
        // null mapped key may have been dropped.
        len = data.length >> 1;
        Algorithm.sort(0, len, this, this.comparator);
        hashCode = getHashCode(len, data);
    }

    /**
     * Create an UnmodifiableMapOnArray based on sorted map, using its comparator.
     */
    public UnmodifiableMapOnArray(final SortedMap<K, ? extends V> source) {

        assert source != null;
        // The comparator may be null here. Arrays.binarySearch then falls back to the keys'
        // natural ordering.
        comparator = source.comparator();
        len = source.size();
        // No sort follows, so lookups rely on the source iterating in ascending comparator order,
        // as a SortedMap does.
        data = createArray(source);
        hashCode = source.hashCode();
    }

    /**
     * Create map from an array of alternating key and value elements.
     */
    @SafeVarargs
    public <T> UnmodifiableMapOnArray(final Functional.UnaryOperator<? super T, ? extends K> keyOp,
            final Functional.UnaryOperator<? super T, ? extends V> valueOp, final Comparator<? super K> comparator,
            final T... data) {

        assert keyOp != null;
        assert valueOp != null;
        assert comparator != null;
        assert data != null;
        this.comparator = comparator;
        // The input alternates key and value. A trailing unpaired element is ignored:
        // {k0,v0,k1,v1,k2} gives len 2.
        len = data.length >> 1;
        final Object[] data2 = new Object[2 * len];
        int index0 = 0;
        // index0 advances two slots of the input for each pair, while index1 advances one slot in
        // the key half. Value j is written to j + len.
        for (int index1 = 0; index1 < len; index1++) {
            data2[index1] = keyOp.unFct(data[index0++]);
            data2[index1 + len] = valueOp.unFct(data[index0++]);
        }
        this.data = data2;
        Algorithm.sort(0, len, this, this.comparator);
        hashCode = getHashCode(len, this.data);
    }

    /**
     * Clone method for immutable class, returns this object.
     * 
     * @return cloned object
     */
    @Override
    public UnmodifiableMapOnArray<K, V> clone() {

        // Returning the same instance is enough because no method changes the map's contents.
        return this;
    }

    /**
     * Return comparator or null.
     * 
     * @return comparator
     */
    public Comparator<? super K> comparator() {

        return comparator;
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

        return getIndexOf(0, len, key) >= 0;
    }

    /**
     * Linear scan for a null value. It is kept separate from containsObject because that method
     * calls equals on its argument.
     */
    private final boolean containsNull(final int from, final int len) {

        final int to = from + len;
        for (int index = from; index < to; index++) {
            if (data[index] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of data[from, from + len) for an element equal to u. Values are not sorted, so
     * binary search cannot be used.
     */
    private final boolean containsObject(final int from, final int len, final Object u) {

        final int to = from + len;
        for (int index = from; index < to; index++) {
            if (u.equals(data[index])) {
                return true;
            }
        }
        return false;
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

        // Only the value half, starting at len, is scanned.
        return value != null ? containsObject(len, len, value) : containsNull(len, len);
    }

    @Override
    public Entry<K, V> entry(final Object key) {

        final int index = getIndexOf(0, len, key);
        // Returns a fresh pair, unlike the iterator, so the result stays valid after later calls.
        return index >= 0 ? Functional.pair((K) data[index], (V) data[index + len]) : null;
    }

    /**
     * Return entry set.
     * 
     * @return entry set.
     */
    @Override
    public UnmodifiableSet<Entry<K, V>> entrySet() {

        if (entrySet == null) {
            entrySet = new EntrySet();
        }
        return entrySet;
    }

    /**
     * Compares entry by entry: each of this map's keys is looked up in u, and the result is
     * checked against the stored value with the given predicate. A key missing from u is looked up
     * as null, which the predicate then compares with the stored value.
     */
    public final boolean equals(final Map<?, ?> u, final EqualsPredicate equalValues) {

        if (this == u) {
            return true;
        }
        if (len != u.size()) {
            return false;
        }
        for (int index = len - 1; index >= 0; index--) {
            if (!equalValues.equals(u.get(data[index]), data[index + len])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compare object with this for equality.
     * 
     * @param u
     * returns <code>true</code> if object is equal to this
     * 
     * @return whether current object is equal to another object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object u) {

        if (u == this) {
            return true;
        }
        // A map of the same class can be compared directly on the arrays; any other Map goes
        // through the inherited comparison.
        if (u instanceof UnmodifiableMapOnArray) {
            return equals((UnmodifiableMapOnArray<Object, Object>) u);
        } else {
            return super.equals(u);
        }
    }

    /**
     * When both maps use an equal comparator, the pairs are compared slot by slot over both
     * halves, keys and values alike.
     */
    private final boolean equals(final UnmodifiableMapOnArray<?, ?> u) {

        if (len != u.len) {
            return false;
        }
        if (Objects.equals(comparator, u.comparator)) {
            for (int index = 2 * len - 1; index >= 0; index--) {
                if (!Algorithm.equal(data[index], u.data[index])) {
                    return false;
                }
            }
            return true;
        } else {
            // If comparator is not same just use AbstractUnmodifiableMap
            return super.equals(u);
        }
    }

    /**
     * With equal comparators, keys are compared slot by slot with Algorithm.equal and values with
     * the predicate. Otherwise each of this map's keys is looked up in u.
     */
    public final boolean equals(final UnmodifiableMapOnArray<?, ?> u, final EqualsPredicate equalValues) {

        if (this == u) {
            return true;
        }
        if (len != u.len) {
            return false;
        }
        if (Objects.equals(comparator, u.comparator)) {
            for (int index = len - 1; index >= 0; index--) {
                if (!Algorithm.equal(data[index], u.data[index])) {
                    return false;
                }
            }
            for (int index = (len << 1) - 1; index >= len; index--) {
                if (!equalValues.equals(data[index], u.data[index])) {
                    return false;
                }
            }
            return true;
        } else {
            for (int index = len - 1; index >= 0; index--) {
                if (!equalValues.equals(u.get(data[index]), data[index + len])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Return first key in map.
     * 
     * @return first key
     */
    public K firstKey() {

        // The key half is sorted, so slot 0 holds the smallest key. An empty map throws
        // IllegalArgumentException rather than returning null.
        if (len > 0) {
            return (K) data[0];
        }
        throw new IllegalArgumentException();
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super Entry<K, V>, ? extends Boolean> op)
            throws StlException {

        // Stops as soon as status(result) rejects the last operator result. An empty map returns
        // null without calling op.
        assert op != null;
        Boolean result = null;
        if (len > 0) {
            // A single pair object is refilled for each entry, so op must not keep the entry it
            // receives.
            final PairImpl<K, V> pair = new PairImpl<>();
            for (int index = 0; index < len && status(result); index++) {
                pair.key = (K) data[index];
                pair.value = (V) data[index + len];
                result = op.unFct(pair);
            }
        }
        return result;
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

        assert op != null;
        Boolean result = null;
        if (len > 0) {
            final PairImpl<K, V> pair = new PairImpl<>();
            for (int index = 0; index < len && status(result); index++) {
                pair.key = (K) data[index];
                pair.value = (V) data[index + len];
                result = op.unFct(pair, p);
            }
        }
        return result;
    }

    /**
     * Get indexed key.
     * 
     * @param index
     * index to key
     * 
     * @return key
     */
    @Override
    public K get(final int index) {

        // The index counts positions in sorted key order, from 0 to len - 1. Together with swap,
        // this is the Sortable access used by Algorithm.sort.
        return (K) data[index];
    }

    /**
     * Return value based on key.
     * 
     * @param key
     * to get value for
     * 
     * @return value
     */
    @Override
    public V get(final Object key) {

        final int index = getIndexOf(0, len, key);
        // Binary search gives the key's slot, and the value sits len slots further on. A missing
        // key gives a negative index and therefore null.
        return index >= 0 ? (V) data[len + index] : null;
    }

    private final int getIndexOf(final int from, final int len, final Object key) {

        // Searches only data[from, from + len) with the map's comparator. It returns a negative
        // number when the key is absent, which is why every caller tests >= 0.
        return Arrays.binarySearch((K[]) data, from, from + len, (K) key, comparator);
    }

    /**
     * Return hash code.
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {

        return hashCode;
    }

    /**
     * Test whether map is empty.
     * 
     * @return <code>true</code> if map is empty
     */
    @Override
    public boolean isEmpty() {

        return len == 0;
    }

    /**
     * Return iterator over entries.
     * 
     * @return iterator.
     */
    @Override
    public Iterator<Entry<K, V>> iterator() {

        return new EntryIterator(0, len);
    }

    /**
     * Return collection of keys.
     * 
     * @return key collection
     */
    @Override
    public UnmodifiableSortedSet<K> keySet() {

        if (keySet == null) {
            keySet = new KeySet<>(len, data, comparator);
        }
        return keySet;
    }

    /**
     * Return last key in map.
     * 
     * @return last key
     */
    public K lastKey() {

        // The key half is sorted, so slot len - 1 holds the largest key. An empty map throws
        // IllegalArgumentException.
        if (len > 0) {
            return (K) data[len - 1];
        }
        throw new IllegalArgumentException();
    }

    /**
     * Return number of elements in collection.
     * 
     * @return size
     */
    @Override
    public int size() {

        return len;
    }

    /**
     * Swap two indexed entries.
     * 
     * @param index1
     * first index
     * 
     * @param index2
     * second index
     */
    @Override
    public void swap(final int index1, final int index2) {
        
        // The keys and their values are swapped together, keeping every value len slots after its
        // key while the constructors sort the key half.
        Algorithm.swap(data, index1, index2);
        Algorithm.swap(data, index1 + len, index2 + len);
    }

    /**
     * Return unmodifiable collection of values.
     * 
     * @return collection of values.
     */
    @Override
    public UnmodifiableCollection<V> values() {

        if (values == null) {
            // The value view starts at offset len and covers len elements of the shared array.
            values = new ValueCollection<>(len, len, data);
        }
        return values;
    }
}
