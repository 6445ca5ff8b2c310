package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A hash map implementation that uses an open addressing scheme.
 * Collisions are resolved by stepping through the table with a chain distance derived from the key hash.
 * The capacity is grown automatically, which rehashes all entries.
 *********************************************************************************************************************/
public class SmallMap<K, V> extends AbstractMap<K, V>
                            implements Algorithm.ForEach<Map.Entry<K, V>>, Functional.UnaryOperator<Map.Entry<K, V>, Boolean>,
                                       com.ibm.utilities.collections.Cloneable<SmallMap<K, V>>
{
    /**
     * Probe steps, picked by the low two bits of the hash. Capacities are never multiples of these
     * primes, so each step is coprime to the capacity and a probe chain visits every slot before
     * it repeats.
     */
    private static final int[]  CHAIN_DISTANCES = {3, 5, 7, 11};
    /**
     * Start of the capacity sequence 13, 27, 55, 111 and so on, which computeCapacity then
     * adjusts.
     */
    private static final int    MIN_CAPACITY    = 13;
    /**
     * Sentinels are compared by identity only, and no stored key can be the same private instance.
     * NO_ENTRY ends a probe chain; DELETED does not.
     */
    private static final Object NO_ENTRY        = new SpecialKey("NO_ENTRY");
    private static final Object DELETED         = new SpecialKey("DELETED");
    private static final boolean DEBUG          = false;

    /****************************************************************************************************
     * A general iterator class that wraps the findNextIndex 
     ***************************************************************************************************/
    private abstract class BaseIterator<E> implements Iterator<E>, Serializable
    {
        private static final long serialVersionUID = 1L;
        protected int       curIdx    = -1;
        private int         nextIdx;

        /**
         * Finds the first live slot up front, so hasNext needs no scan.
         */
        protected BaseIterator()
        {
            nextIdx = findNextIndex(0);
        }

        protected abstract E getCurrent();

        @Override
        public final boolean hasNext()
        {
            return nextIdx >= 0;
        }

        @Override
        public final E next()
        {
            // After the last element nextIdx is -1, so a further next() sets curIdx to -1, which
            // getCurrent has to handle.
            curIdx = nextIdx;
            nextIdx = findNextIndex(curIdx + 1);
            return getCurrent();
        }

        @Override
        public final void remove()
        {
            // Removal only turns the slot into DELETED and moves no other entry, so the
            // precomputed nextIdx stays valid.
            SmallMap.this.removeInternal(curIdx);
            curIdx = -1;
        }
    }

    /****************************************************************************************************
     * A general set class that wraps the size of the SmallMap and support an iterator
     ***************************************************************************************************/
    private abstract class BaseSet<E> extends AbstractSet<E>
            implements Algorithm.ForEach<E>, Functional.UnaryOperator<E, Boolean>, Serializable
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void clear()
        {
            SmallMap.this.clear();
        }

        @Override
        public Boolean forEach(final Functional.UnaryOperator<? super E, ? extends Boolean> func)
                                                                                                 throws StlException
        {
            return Algorithm.for_each(iterator(), func);
        }

        @Override
        public <P> Boolean forEach(
                                   final Functional.UnaryOperatorFlyweight<? super E, ? extends Boolean, ? super P> func,
                                   final P param)
                                                 throws StlException
        {
            return Algorithm.for_each(iterator(), func, param);
        }

        @Override
        public boolean isEmpty()
        {
            return SmallMap.this.isEmpty();
        }

        @Override
        public int size()
        {
            return SmallMap.this.size();
        }

        @Override
        public Boolean unFct(final E set) throws StlException
        {
            add(set);
            return true;
        }
    }

    /**
     * Returns the probing step used for the given hash
     */
    protected static int getChainDistance(final int hash)
    {
        // hash & 3 is 0..3 even for negative hashes. For example, a hash of -1 gives 3, which is a
        // step of 11.
        return CHAIN_DISTANCES[hash & 3];
    }

    /**
     * Returns true if key = DELETED or NO_ENTRY
     */
    private final static boolean isSpecial(final Object key)
    {
        return key == SmallMap.NO_ENTRY || key == SmallMap.DELETED;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(final int size)
    {
        return (T[]) new Object[size];
    }

    protected int                   capacity;
    private int[]                   hashes;
    private Object[]                keys;
    private V[]                     values;
    private int                     deleted;
    private SmallMap<K, V>.ValuesCollection _valueCollection;

    /**
     * Growth keeps size at most 3/5 of capacity. long keeps size * loadDiv from overflowing int.
     */
    private final long              loadDiv = 5;
    private final long              loadMul = 3;
    private int                     modCount = 0;
    private SmallMap<K, V>.EntrySet _entrySet;

    private SmallMap<K, V>.KeySet   _keySet;

    private int                     size;

    static final long               serialVersionUID = 600;

    public SmallMap()
    {
        this(MIN_CAPACITY);
    }

    public SmallMap(final int capacity)
    {
        allocate(capacity);
    }

    public SmallMap(final Map<? extends K, ? extends V> map)
    {
        allocate(getRequiredCapacity(map.size()));
        putAll(map);
    }

    /**
     * Initialize the internal data with a capacity that is equal or greater than the specified capacity
     */
    private void allocate(final int capacity)
    {
        modCount++;
        this.capacity = computeCapacity(capacity);
        hashes = new int[this.capacity];
        keys = newArray(this.capacity);
        values = newArray(this.capacity);
        // A fresh array holds null, and null is a legal key, so empty slots must be marked
        // explicitly.
        Arrays.fill(keys, NO_ENTRY);
        // rehash relies on this reset, since putInternal counts the entries again as they are
        // reinserted.
        deleted = size = 0;
    }

    /**
     * Validate the state of this collection
     */
    private void checkInvariants()
    {
        // Rules every mutation must keep: sentinel slots hold null values, live slots hold their
        // key's hash, and size and deleted match the slot counts.
        assert capacity >= size + deleted;
        assert keys.length == capacity;

        int s = 0;
        int d = 0;
        for (int i = 0; i < capacity; i++)
        {
            if (keys[i] == NO_ENTRY)
            {
                assert values[i] == null;
            }
            else if (keys[i] == DELETED)
            {
                assert values[i] == null;
                d++;
            }
            else
            {
                assert hashes[i] == getKeyHash(keys[i]);
                s++;
                assert get(keys[i]) == values[i];
            }
        }
        assert size == s;
        assert deleted == d;
    }

    @Override
    public void clear()
    {
        modCount++;
        // DELETED slots already hold null values, so only a map with live entries needs its values
        // cleared. An untouched table needs no fill. Capacity is kept.
        if (size > 0)
        {
            Arrays.fill(keys, NO_ENTRY);
            Arrays.fill(values, null);
        }
        else if (deleted > 0)
        {
            Arrays.fill(keys, NO_ENTRY);
        }
        deleted = size = 0;
    }

    /**
     * @return a clone of this map
     */
    @Override
    public SmallMap<K, V> clone()
    {
        // The copy gets the capacity required for this size, which may differ from this capacity.
        // Keys and values are shared, not copied.
        return new SmallMap<K, V>(this);
    }

    /**
     * Return an allowable capacity that is equal or greater than the specified capacity
     */
    private int computeCapacity(int capacity)
    {
        // Example: a request of 20 goes from 13 to 27. 27 is a multiple of 3, so 29 is returned.
        int v = MIN_CAPACITY;
        while (v < capacity)
        {
            v = (v << 1) + 1; // (2 x v + 1)
        }
        while (!isValidCapacity(v))
        {
            // Steps of 2 keep the value odd, like every value of the doubling sequence.
            v += 2;
        }
        return v;
    }

    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(final Object key)
    {
        int hash = getKeyHash(key);
        // findIndex gives either the key's slot or a free slot, so the key is present only if that
        // slot holds a real key.
        int idx = getObjIndex(hash);
        idx = findIndex(idx, hash, key);
        return !isSpecial(keys[idx]);
    }

    /**
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(final Object value)
    {
        for (int i = 0; i < capacity; i++)
        {
            // Sentinel slots hold null values, so the key check stops a search for null from
            // matching an empty slot.
            if (valueEquals(value, values[i]) && !isSpecial(keys[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @return true if the key-entry of the two entries are equal
     */
    private final boolean entryEquals(final Entry<?, ?> entry1, final Entry<?, ?> entry2)
    {
        return entry1 == entry2 ||
                (keyEquals(entry1.getKey(), entry2.getKey()) && valueEquals(entry1.getValue(), entry2.getValue()));
    }

    /**
     * @see java.util.Map#entrySet()
     */
    @Override
    public final EntrySet entrySet()
    {
        if (_entrySet == null)
        {
            _entrySet = new EntrySet();
        }
        return _entrySet;
    }

    /**
     * 
     * @param idx
     *            the location where the search is started
     * @param hash
     *            the hashcode that computed from key
     * @param key
     *            the key to search for
     * @return the location where the key is stored, or where it will be stored if key is not already existed
     */
    private final int findIndex(int idx, final int hash, final Object key)
    {
        // Returns the key's slot if found. Otherwise it returns the first DELETED slot on the
        // chain, so tombstones get reused, or else the NO_ENTRY slot that ended the chain.
        Object k = keys[idx];
        // idx is the bucket index & not deleted
        if (k == NO_ENTRY)
        {
            return idx;
        }
        int free = -1; // save deleted search position
        if (k == DELETED)
        {
            // The tombstone is remembered, but the search goes on, because the key may sit further
            // along the chain. Stopping here would let put store the key twice.
            free = idx;
        }
        else
        {
            // verify if the object key is the same
            if (hashes[idx] == hash && keyEquals(k, key))
            {
                return idx;
            }
        }
        int delta = getChainDistance(hash);
        for (int deep = 1;; deep++)
        {
            idx = (idx + delta) % capacity;
            k = keys[idx];
            // idx is the empty space & delete
            if (k == NO_ENTRY)
            {
                break;
            }
            if (k == DELETED)
            {
                if (free == -1)
                {
                    free = idx;
                }
            }
            else
            {
                // verify if the object key is the same
                if (hashes[idx] == hash && keyEquals(k, key))
                {
                    break;
                }
            }
            // every slot of the table has been probed
            if (deep + 1 >= capacity)
            {
                if (free != -1)
                {
                    idx = free;
                }
                else
                {
                    // Reached only when the key is absent and no slot on the chain is NO_ENTRY or
                    // DELETED.
                    throw new IllegalStateException("Detected endless loop in SmallMap:findIndex()!");
                }
                break;
            }
        }
        // The chain ended without a match, so the earlier tombstone is used instead of the empty
        // slot.
        if (free != -1 && keys[idx] == NO_ENTRY)
        {
            idx = free;
        }
        return idx;
    }

    /**
     * 
     * @param idx
     *            the location where the search is started
     * @return the next location with a valid key; -1 if there is no location/key found
     */
    private final int findNextIndex(final int idx)
    {
        final int size = keys.length;
        // Walks in table order, so iteration follows slot positions, not insertion order.
        for (int i = idx; i < size; i++)
        {
            if (!isSpecial(keys[i]))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super Entry<K, V>, ? extends Boolean> func)
                                                                                            throws StlException
    {
        return entrySet().forEach(func);
    }

    @Override
    public <P> Boolean forEach(
                               final Functional.UnaryOperatorFlyweight<? super Entry<K, V>, ? extends Boolean, ? super P> func,
                               final P param)
                                             throws StlException
    {
        return entrySet().forEach(func, param);
    }

    /**
     * @see java.util.Map#get(java.lang.Object)
     */
    @SuppressWarnings("null")
    @Override
    public V get(final Object key)
    {
        final int hash = getKeyHash(key);
        // Same start slot and probe as findIndex, inlined without tombstone tracking. An absent
        // key stops at the first NO_ENTRY or once every slot has been probed.
        int idx = (hash & Integer.MAX_VALUE) % capacity;
        Object k = keys[idx];
        // idx is the bucket index & not deleted
        if (k == NO_ENTRY)
        {
            return null;
        }
        if (k != DELETED && hashes[idx] == hash && keyEquals(k, key))
        {
            return values[idx];
        }
        // verify if the object key is the same
        int delta = getChainDistance(hash);
        int deep = 1;
        do
        {
            // every slot of the table has been probed
            if (deep++ >= capacity)
            {
                return null;
            }
            idx = (idx + delta) % capacity;
            k = keys[idx];
            // idx is the empty space & delete
            if (k == NO_ENTRY)
            {
                return null;
            }
        }
        // verify if the object key is the same
        while (k == DELETED || hashes[idx] != hash || !keyEquals(k, key));
        return values[idx];
    }

    int getCapacity()
    {
        return capacity;
    }

    /**
     * Get the object from the internal array from the given keyHash->objIndex & keyHash
     */
    private Object getInternal(final Object key, final int keyHash)
    {
        int idx = getObjIndex(keyHash);
        idx = findIndex(idx, keyHash, key);
        // Empty and deleted slots hold null, so an absent key and a key mapped to null both give
        // null.
        return values[idx];
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    protected int getKeyHash(final Object key)
    {
        // Null keys hash to 0. Overrides must agree with keyEquals, and stored hashes are reused
        // by rehash and putAll without calling this again.
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Get the index of the the first table entry where the object is supposed to be, based on the given hash
     */
    protected int getObjIndex(final int hash)
    {
        // Clearing the sign bit keeps the index non-negative. A hash of -1 becomes 2147483647,
        // which is slot 10 of 13.
        return (hash & Integer.MAX_VALUE) % capacity;
    }

    /**
     * Return the required capacity to hold size number of elements The return value is always equal or greater than the
     * given size
     */
    private int getRequiredCapacity(final int size)
    {
        // Example: 12 entries need 12 * 5 / 3 = 20, which computeCapacity raises to 29.
        return (int) (size * loadDiv / loadMul);
    }

    /**
     * @see java.lang.Object#hashCode()<br/>
     */
    protected int getValueHash(final Object value)
    {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public boolean isEmpty()
    {
        return size == 0;
    }

    /**
     * @return true if the capacity is OK for open address chaining
     */
    private boolean isValidCapacity(final int c)
    {
        // A capacity that shares a factor with a step would let that step's chains cycle through
        // only part of the table.
        for (final int element : CHAIN_DISTANCES)
        {
            if (c % element == 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return if key1 is equals to key2
     */
    protected boolean keyEquals(final Object key1, final Object key2)
    {
        return key1 == key2 || key1 != null && key1.equals(key2);
    }

    @Override
    public final KeySet keySet()
    {
        if (_keySet == null)
        {
            _keySet = new KeySet();
        }
        return _keySet;
    }

    /**
     * Get the next chain index along the delta path.
     */
    protected int nextChainIndex(final int idx, final int delta)
    {
        return (idx + delta) % capacity;
    }

    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public V put(final K key, final V value)
    {
        modCount++;
        // Grows before the slot is looked up, so the index refers to the final table. This may
        // grow the table even when the key already exists.
        rehashIfNeccessary(size + 1);
        final int hash = getKeyHash(key);
        return putInternal(key, hash, value);
    }

    /**
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(final Map<? extends K, ? extends V> map)
    {
        modCount++;
        // A single growth covers the case where no keys overlap.
        rehashIfNeccessary(size + map.size());
        if (map instanceof SmallMap)
        {
            final SmallMap<? extends K, ? extends V> other = (SmallMap<? extends K, ? extends V>) map;
            // Equal capacity means the same hashes land in the same slots, so an empty map can
            // copy the arrays, tombstones and counts included.
            if (size == 0 && capacity == other.capacity)
            {
                putAll1(other);
            }
            else
            {
                putAll2(other);
            }
        }
        else
        {
            putAll3(map);
        }
    }

    /**
     * Copies the internal tables of other, which has the same capacity
     */
    private void putAll1(final SmallMap<? extends K, ? extends V> other)
    {
        size = other.size;
        deleted = other.deleted;
        System.arraycopy(other.hashes, 0, hashes, 0, capacity);
        System.arraycopy(other.keys, 0, keys, 0, capacity);
        System.arraycopy(other.values, 0, values, 0, capacity);
    }

    /**
     * Inserts the entries of other, reusing its stored hashes
     */
    private void putAll2(final SmallMap<? extends K, ? extends V> other)
    {
        // Reuses the stored hashes of other without calling hashCode. This assumes both maps hash
        // keys the same way.
        final int size = other.capacity;
        for (int i = 0; i < size; i++)
        {
            final Object k = other.keys[i];
            if (!isSpecial(k))
            {
                putInternal((K) k, other.hashes[i], other.values[i]);
            }
        }
    }

    /**
     * General maps go through put, which hashes each key and checks growth again.
     */
    private void putAll3(final Map<? extends K, ? extends V> other)
    {
        for (final Entry<? extends K, ? extends V> entry : other.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    private V putInternal(final K key, final int hash, final V value)
    {
        int idx = getObjIndex(hash);
        idx = findIndex(idx, hash, key);
        final V old = values[idx];

        // size grows only when a free or deleted slot is filled, not when a value is replaced. In
        // the first case old is null.
        if (isSpecial(keys[idx]))
        {
            size++;
        }
        hashes[idx] = hash;
        keys[idx] = key;
        values[idx] = value;
        return old;
    }

    /**
     * Tombstones are dropped, since only live keys are reinserted, each with its stored hash.
     */
    protected void rehash(final int capacity)
    {
        final int[] oldHashes = hashes;
        final Object[] oldKeys = keys;
        final Object[] oldValues = values;
        allocate(capacity);
        final int size = oldHashes.length;
        for (int i = 0; i < size; i++)
        {
            final Object key = oldKeys[i];
            if (isSpecial(key))
            {
                continue;
            }
            putInternal((K) oldKeys[i], oldHashes[i], (V) oldValues[i]);
        }
    }

    /**
     * Rehash the values if the new table size is too small for required space
     */
    private void rehashIfNeccessary(final int reqSize)
    {
        final int reqCapacity = getRequiredCapacity(reqSize);
        if (reqCapacity > capacity)
        {
            rehash(reqCapacity);
        }
    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    @SuppressWarnings("null")
    @Override
    public V remove(final Object key)
    {
        modCount++;
        final int hash = getKeyHash(key);
        return removeInternal(key, hash);
    }

    /**
     * Remove the value at the given index and mark the slot as deleted
     */
    private V removeInternal(final int idx)
    {
        // Leaves DELETED rather than NO_ENTRY, so probe chains through this slot still reach keys
        // beyond it. Returns null for a slot that is already free.
        final V old = values[idx];
        // make the table entry available, but still available for searching (a hole)
        if (!isSpecial(keys[idx]))
        {
            size--;
            deleted++;
            keys[idx] = DELETED;
            values[idx] = null;
        }
        return old;
    }

    /**
     * Remove the entry of the given key, using the given hash of the key
     */
    public V
            removeInternal(final Object key, final int hash)
    {
        // hash must equal getKeyHash(key), or the search starts on the wrong chain.
        int idx = getObjIndex(hash);
        idx = findIndex(idx, hash, key);
        return removeInternal(idx);
    }

    /**
     * @see java.util.Map#size()
     */
    @Override
    public int size()
    {
        return size;
    }

    /**
     * Lets the map act as an operator that collects entries. It always returns true.
     */
    @Override
    public Boolean unFct(final Entry<K, V> entry) throws StlException
    {
        put(entry.getKey(), entry.getValue());
        return true;
    }

    /**
     * @return if value1 is equals to value2
     */
    protected boolean valueEquals(final Object value1, final Object value2)
    {
        return value1 == value2 || value1 != null && value1.equals(value2);
    }

    @Override
    public final ValuesCollection values()
    {
        // Views are created once and cached. They read this map's arrays directly, so they reflect
        // later changes.
        if (_valueCollection == null)
        {
            _valueCollection = new ValuesCollection();
        }
        return _valueCollection;
    }

    /****************************************************************************************************
     * The default set of key-value pair of elements
     ***************************************************************************************************/
    public final class EntrySet extends BaseSet<Entry<K, V>>
    {
        static final long serialVersionUID = 600;

        public EntrySet()
        {
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#contains(java.lang.Object)
         */
        @Override
        @SuppressWarnings("unchecked")
        public boolean contains(final Object o)
        {
            if (!(o instanceof Entry))
            {
                return false;
            }
            final Entry<K, V> entry = (Entry) o;
            final Object key = entry.getKey();
            return containsKey(key) && valueEquals(getInternal(key, getKeyHash(key)), entry.getValue());
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#iterator()
         */
        @Override
        public Iterator<Entry<K, V>> iterator()
        {
            return new EntrySetIterator();
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Set#remove(java.lang.Object)
         */
        @Override
        @SuppressWarnings("unchecked")
        public boolean remove(final Object o)
        {
            if (!(o instanceof Entry))
            {
                return false;
            }
            final Entry<K, V> entry = (Entry) o;
            final Object key = entry.getKey();
            // Removes only when the stored value matches the entry's value.
            if (!containsKey(key) || !valueEquals(getInternal(key, getKeyHash(key)), entry.getValue()))
            {
                return false;
            }
            SmallMap.this.removeInternal(key, getKeyHash(key));
            return true;
        }
    }

    /****************************************************************************************************
     * An iterator for each key-value pair of elements & a key-value mapping
     ***************************************************************************************************/
    private class EntrySetIterator extends BaseIterator<Entry<K, V>> implements Entry<K, V>
    {
        static final long serialVersionUID = 600;

        private EntrySetIterator()
        {
        }

        /** @see java.lang.Object#equals(java.lang.Object) */
        @Override
        public boolean equals(final Object other)
        {
            if (!(other instanceof Entry))
            {
                return false;
            }
            final Entry<K, V> entry = (Entry<K, V>) other;
            return entryEquals(this, entry);
        }

        @Override
        protected Entry<K, V> getCurrent()
        {
            // Every next() returns a new entry that reads the slot at curIdx.
            final EntrySetIterator entry = new EntrySetIterator();
            entry.curIdx = curIdx;
            return entry;
        }

        /** @see java.util.Map.Entry#getKey() */
        @Override
        public K getKey()
        {
            return (K) keys[curIdx];
        }

        /** @see java.util.Map.Entry#getValue() */
        @Override
        public V getValue()
        {
            return values[curIdx];
        }

        /** @see java.lang.Object#hashCode() */
        @Override
        public int hashCode()
        {
            // Follows the Map.Entry hash rule, key hash XOR value hash, using the stored key hash.
            return hashes[curIdx] ^ getValueHash(values[curIdx]);
        }

        /** @see java.util.Map.Entry#setValue(java.lang.Object) */
        @Override
        public V setValue(final V value)
        {
            final V old = values[curIdx];
            // Writes straight into the table, and modCount is not changed.
            values[curIdx] = value;
            return old;
        }

        @Override
        public String toString()
        {
            return getKey() + "=" + getValue();
        }
    }

    /****************************************************************************************************
     * The default set of keys
     ***************************************************************************************************/
    public final class KeySet extends BaseSet<K>
    {
        static final long serialVersionUID = 600;

        public KeySet()
        {
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#contains(java.lang.Object)
         */
        @Override
        public boolean contains(final Object o)
        {
            return containsKey(o);
        }

        /****************************************************************************************************
         * An iterator used to walk through the key-set
         ***************************************************************************************************/
        private class InternalIterator extends BaseIterator<K>
        {
            static final long serialVersionUID = 600;

            private InternalIterator()
            {
            }

            @Override
            protected K getCurrent()
            {
                // After the last element curIdx is -1, and the failed array read becomes a
                // NoSuchElementException.
                try
                {
                    return (K) keys[curIdx];
                }
                catch (final ArrayIndexOutOfBoundsException e)
                {
                    throw new NoSuchElementException();
                }
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#iterator()
         */
        @Override
        public Iterator<K> iterator()
        {
            return new InternalIterator();
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Set#remove(java.lang.Object)
         */
        @Override
        public boolean remove(final Object key)
        {
            final int oldSize = size();
            // removeInternal returns the old value, which may be null, so the size change is what
            // tells whether a key was removed.
            removeInternal(key, getKeyHash(key));
            return size() < oldSize;
        }
    }

    /****************************************************************************************************
     * Internal Special keys used for marking deleted locations & empty locations
     ***************************************************************************************************/
    private final static class SpecialKey implements Serializable
    {
        /**
         * equals is not overridden, so each sentinel matches only itself.
         */
        static final long serialVersionUID = 600;

        final String      str;

        SpecialKey(final String str)
        {
            this.str = str;
        }

        @Override
        public String toString()
        {
            return str;
        }
    }

    /****************************************************************************************************
     * The default collection of values
     ***************************************************************************************************/
    public final class ValuesCollection extends BaseSet<V>
    {
        static final long serialVersionUID = 600;

        public ValuesCollection()
        {
        }

        /****************************************************************************************************
         * An iterator used to walk through the values
         ***************************************************************************************************/
        private class InternalIterator extends BaseIterator<V>
        {
            static final long serialVersionUID = 600;

            private InternalIterator()
            {
            }

            @Override
            protected V getCurrent()
            {
                return values[curIdx];
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#contains(java.lang.Object)
         */
        @Override
        public boolean contains(final Object o)
        {
            return containsValue(o);
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#iterator()
         */
        @Override
        public Iterator<V> iterator()
        {
            return new InternalIterator();
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.util.Collection#remove(java.lang.Object)
         */
        @Override
        public boolean remove(final Object o)
        {
            // Removes only the first matching entry in table order.
            for (int i = 0; i < capacity; i++)
            {
                if (!isSpecial(keys[i]) && valueEquals(o, values[i]))
                {
                    removeInternal(i);
                    return true;
                }
            }
            return false;
        }
    }
}
