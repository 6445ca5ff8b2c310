package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.Modifiable;
import com.ibm.utilities.collections.collections.AbstractMapEntry;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.RandomAccess;

/**
 * This class keeps keys and values in a single backing array. The keys occupy
 * the first half of the array and the values the second half, so that a key and
 * its value may be accessed by the same index.
 * <p>
 * The collection grows as needed when elements are added. If the likely size is
 * known in advance, it may be supplied as the initial capacity, for example:
 * <code>final KeyValueList&lt;String, Object&gt; myList = new KeyValueList&lt;String, Object&gt;(256);</code>
 *
 * @param <K> The type of the keys stored in the list
 * @param <V> The type of the values stored in the list
 */
public class KeyValueList<K, V> implements EntryList<K, V>,
        Algorithm.Sortable<K>, Iterable<Map.Entry<K, V>>,
        Functional.UnaryOperator<Map.Entry<? extends K, ? extends V>, Boolean>,
        Modifiable, RandomAccess {
    //~ Static member(s) ---------------------------------------------------------------------------

    protected static final int DEFAULT_SIZE = 16;

    //~ Private Class ------------------------------------------------------------------------------

    private final class ListIterator extends AbstractMapEntry<K, V> implements Iterator < Map.Entry < K, V >> {
        /**
         * Counts the entries already returned by next(). The iterator is itself the entry it hands
         * out, so the current entry always sits at idx - 1. A reference kept past the next call to
         * next() shows the later key and value.
         */
        private int idx = 0;

        @Override
        public boolean equals(final Object obj) {
            return entryEquals(this, obj);
        }

        // idx has already been advanced by next(), so the current entry is at idx - 1
        @Override
        public K getKey() {
            return KeyValueList.this.getKey(idx - 1);
        }

        @Override
        public V getValue() {
            return KeyValueList.this.getValue(idx - 1);
        }

        @Override
        public int hashCode() {
            return entryHashCode(getKey(), getValue());
        }

        @Override
        public boolean hasNext() {
            // Compares against the list's live size, so entries added during the iteration are
            // also visited.
            return idx < KeyValueList.this.size;
        }

        @Override
        public Map.Entry<K, V> next() {
            // Only advances the index and does not check hasNext(). The same object comes back
            // every time.
            idx++;
            return this;
        }

        @Override
        public void remove() {
            // Iteration is read-only. Removal would have to shift both halves of the backing
            // array.
            throw new UnsupportedOperationException();
        }

        @Override
        public V setValue(final V value) {
            // Values cannot be written back through the iterator entry.
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return entryToString(getKey(), getValue());
        }
    }

    //~ Private Class ------------------------------------------------------------------------------

    private final class ModifiableMapEntry extends AbstractMapEntry<K, V> implements Modifiable {
        private K key;
        private V value;

        @Override
        public boolean equals(final Object obj) {
            return entryEquals(this, obj);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return entryHashCode(key, value);
        }

        @Override
        public V setValue(final V value) {
            // Returns the previous value, as Map.Entry.setValue does. Only this flyweight entry
            // changes; the list's own value slot is not written.
            final V tmp = this.value;

            this.value = value;

            return tmp;
        }

        @Override
        public String toString() {
            return entryToString(key, value);
        }
    }

    //~ Methods ------------------------------------------------------------------------------------
    /*
     * Unchecked cast of a stored key.
     */
    private static final <K> K castKey(final Object o) {
        // The cast is erased at runtime, so a value of the wrong type shows up as a
        // ClassCastException only where the caller uses it.
        return (K) o;
    }

    /*
     * Unchecked cast of a stored value.
     */
    private static final <V> V castValue(final Object o) {
        return (V) o;
    }

    private static int getGrowthSize(final int currentCapacity, final int requestedCapacity) {
        // At least doubles the capacity, so repeated single adds grow geometrically. Example:
        // capacity 16 with a request for 1 gives 33, and the backing array becomes 66 slots.
        return 2 * currentCapacity + requestedCapacity;
    }

    private static final int getObjectHash(final Object key) {
        // A null key hashes to 0, the same as in the Map.Entry hashCode formula.
        return key != null ? key.hashCode() : 0;
    }

    private static final String objectToString(final Object target) {
        return String.valueOf(target);
    }

    /*
     * Convert a (Functional.UnaryOperator supplied) value into a binary status; null counts as true
     */
    private static final boolean status(final Boolean b) {
        // Only an explicit FALSE stops a traversal. Both TRUE and null continue it.
        return b == null ? true : b;
    }

    //~ Instance Field(s) --------------------------------------------------------------------------

    private int capacity;
    /**
     * Length is always 2 * capacity. Key i is at i and value i is at capacity + i, and only the
     * first size slots of each half are in use.
     */
    private Object[] data;
    private int size;

    //~ Constructor(s) -----------------------------------------------------------------------------

    public KeyValueList() {
        this(DEFAULT_SIZE);
    }

    /**
     * Construct a new collection based on the supplied capacity. If the capacity
     * should prove inadequate, the collection grows as elements are added.
     *
     * @param initialCapacity The number of slots to reserve initially.
     */
    public KeyValueList(final int initialCapacity) {
        capacity = initialCapacity;
        // One slot for the key and one for the value per entry; 16 gives 32. A capacity of 0 is
        // allowed, and the first add grows it to 2 * 0 + 1 = 1.
        data = new Object[capacity << 1];
        size = 0;
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Add a single entry to the list.
     *
     * @param entry
     */
    @Override
    public void add(final Map.Entry <? extends K, ? extends V> entry) {
        assert entry != null;

        add(entry.getKey(), entry.getValue());
    }

    /**
     * Add a key-value pair to the list.
     *
     * @param key
     * @param value
     */
    @Override
    public void add(final K key,
                    final V value) {
        // Grows before writing, because the value slot depends on capacity. With capacity 16,
        // growBy(1) gives 33.
        if (capacity <= size) {
            growBy(1);
        }

        data[size] = key;
        // Values are offset by capacity, not by size. Any change to capacity must therefore move
        // the whole value block, which growBy does.
        data[size + capacity] = value;
        size++;
    }

    /*
     * In this method, we simply add each one by calling the top-level method indicated above
     */

    /**
     * Efficiently add multiple values to our collection. This method identifies
     * addable values by <code>Map.Entry</code>.
     *
     * @param collection The collection of entries containing the values we are adding
     */
    @Override
    public void addAll(final Collection <? extends Map.Entry <? extends K, ? extends V>> collection) {
        assert collection != null;

        // Returning early avoids a growth step when there is nothing to add.
        if (collection.isEmpty()) {
            return;
        }

        // Reserves room for the whole batch at once, so the per-entry add() calls below never have
        // to grow.
        assertSize(collection.size());
        // Each entry comes back through unFct, which calls add().
        Algorithm.for_each(collection, this);
    }

    /*
     * In this method, we optimize the add by copying directly from the internal data arrays of the supplied
     * argument when it is a KeyValueList.
     */

    /**
     * Efficiently add multiple values to our collection. This method identifies
     * addable values by <code>Map.Entry</code>.
     *
     * @param collection The collection of entries containing the values we are adding
     */
    @Override
    public void addAll(final EntryList<? extends K, ? extends V> collection) {
        assert collection != null;

        if (collection.isEmpty()) {
            return;
        }

        final int newSize = collection.size();

        assertSize(newSize);

        // Copies both halves straight across. The source's values start at the source's own
        // capacity, which may differ from ours. Example: a source with capacity 16 and 3 entries
        // has keys at 0..2 and values at 16..18. These land at our size..size+2 and
        // capacity+size..capacity+size+2.
        if (collection instanceof KeyValueList) {
            final KeyValueList<?, ?> kvl = (KeyValueList) collection;
            final int sourceCapacity = kvl.capacity;

            System.arraycopy(kvl.data, 0, data, size, newSize);
            System.arraycopy(kvl.data, sourceCapacity, data, size + capacity, newSize);
            size += newSize;
        }
        else {
            // Any other EntryList is fed entry by entry through unFct.
            Algorithm.for_each((Algorithm.ForEach) collection, (Functional.UnaryOperator) this);
        }
    }

    /*
     * In this method, we simply add each one by calling the top-level method indicated above.
     */

    /**
     * Efficiently add multiple values to our collection. This method identifies
     * addable values by <code>Map.Entry</code>.
     *
     * @param map The collection of entries containing the values we are adding.
     */
    @Override
    public void addAll(final Map <? extends K, ? extends V> map) {
        assert map != null;

        if (map.isEmpty()) {
            return;
        }

        assertSize(map.size());
        Algorithm.for_each(map, this);
    }

    /*
     * This method will at least double our existing size and add the requested amount to that for our
     * final size. We do this to ensure that we never do linear growth, since that must inevitably result
     * in O(n^2) algorithm behaviour as the collection grows large.
     *
     * Another feature of this method is that it never shrinks the collection. If the collection already has enough
     * space, it will do nothing.
     */
    private final void assertSize(final int maximumLikelyAdditionalObjectCount) {
        // Amount is the number of free slots. Example: capacity 16, size 10 and a request for 8
        // leaves 6 free, so growBy(2) is called, giving 2 * 16 + 2 = 34.
        final int amount = capacity - size;

        if (amount < maximumLikelyAdditionalObjectCount) {
            growBy(maximumLikelyAdditionalObjectCount - amount);
        }
    }

    /*
     * Compare two entries.
     */
    private final boolean entryEquals(final Map.Entry <?, ?> baseEntry,
                                      final Object obj) {
        // An entry is always equal to itself, whatever its contents.
        if (obj == baseEntry) {
            return true;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }

        final Map.Entry <?, ?> me1 = baseEntry;
        final Map.Entry <?, ?> me2 = (Map.Entry <?, ?>) obj;
        final Object me1key = me1.getKey();
        final Object me2key = me2.getKey();
        final Object me1value = me1.getValue();
        final Object me2value = me2.getValue();

        // Nulls are compared by reference. Non-null keys and values go through the overridable
        // keyEquals and valueEquals, so subclasses can change equality without touching this
        // method.
        return ((me1key == null) ? me2key == null : keyEquals(me1key, me2key)) &&
                ((me1value == null) ? me2value == null : valueEquals(me1value, me2value));
    }

    private final int entryHashCode(final Object key,
                                    final Object value) {
        // Key hash XOR value hash, with null counted as 0. This is the Map.Entry.hashCode formula,
        // so hashes line up with java.util entries.
        return (key == null ? 0 : keyHashCode(key)) ^ (value == null ? 0 : valueHashCode(value));
    }

    private final String entryToString(final Object key,
                                       final Object value) {
        return "[" + keyToString(key) + ", " + valueToString(value) + "]";
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> operator) throws StlException {
        Boolean returnValue = null;

        assert operator != null;

        if (size > 0) {
            // One mutable entry is reused for every call. An operator that keeps the key or value
            // past its call must copy them.
            final ModifiableMapEntry entry = new ModifiableMapEntry();
            int x = 0;

            // Stops after the first call that returns FALSE. The result is that of the last call
            // made, or null for an empty list.
            while (x < size && status(returnValue)) {
                entry.key = getKey(x);
                entry.value = getValue(x);
                returnValue = operator.unFct(entry);
                x++;
            }
        }

        return returnValue;
    }

    /**
     * Invoke the operator on each entry of the collection, passing the supplied value
     * along, until the operator returns <b>false</b> or all entries have been visited.
     *
     * @param operator The operator to invoke on each entry.
     * @param passedValue The value passed to each invocation of the operator.
     * @return The result of the last invocation, or <code>null</code> if the collection was empty.
     * @throws StlException If an exception condition is detected in the operator.
     */
    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> operator,
                               final P passedValue) throws StlException {
        Boolean returnValue = null;

        assert operator != null;

        if (size > 0) {
            // Reuses one entry for every call, as in the single-argument forEach; passedValue is
            // handed unchanged to each call.
            final ModifiableMapEntry entry = new ModifiableMapEntry();
            int x = 0;

            while (x < size && status(returnValue)) {
                entry.key = getKey(x);
                entry.value = getValue(x);
                returnValue = operator.unFct(entry, passedValue);
                x++;
            }
        }

        return returnValue;
    }

    /*
     * Keys are stored in the first half of the data array
     */
    @Override
    public final K get(final int x) {
        // Checks only the array bounds, not size. Indexes from size up to capacity - 1 return null
        // instead of throwing.
        return castKey(data[x]);
    }

    @Override
    public final K getKey(final int x) {
        return get(x);
    }

    @Override
    public final V getValue(final int x) {
        // A value always lives capacity slots after its key.
        return castValue(data[x + capacity]);
    }

    /*
     * For maximum internal efficiency, this method works directly on the underlying arrays
     */
    private final void growBy(final int requestedAmount) {
        final int newSize = getGrowthSize(capacity, requestedAmount);
        // Doubling gives room for both the key half and the value half.
        final Object[] temp = new Object[newSize << 1];

        if (size > 0) {
            System.arraycopy(data, 0, temp, 0, size);
            // Values are copied to the new capacity offset. This keeps key i and value i at
            // matching positions in their halves.
            System.arraycopy(data, capacity, temp, newSize, size);
        }

        data = temp;
        // capacity must change together with data, since getValue, add and swap all use it as the
        // value offset.
        capacity = newSize;
    }

    /**
     * Return a value indicating whether or not our collection is empty.
     *
     * @return <b>true</b> if the collection is empty, else <b>false</b>.
     */
    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Return an iterator for this collection. The iterator returned from this
     * method will only work if this collection is not altered.
     *
     * @return An iterator to allow in-order traversal of the collection.
     */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new ListIterator();
    }

    protected boolean keyEquals(final Object payload1,
                                final Object payload2) {
        return Algorithm.equal(payload1, payload2);
    }

    protected int keyHashCode(final Object key) {
        return getObjectHash(key);
    }

    protected String keyToString(final Object key) {
        return objectToString(key);
    }

    /**
     * Return the size of our collection.
     *
     * @return The size of the collection
     */
    @Override
    public int size() {
        return size;
    }

    /**
     * Sort our collection by its keys using <code>Algorithm.sort</code>.
     *
     * @param comparator The <code>Comparator</code> instance to use to sort the collection.
     */
    @Override
    public void sort(final Comparator <? super K> comparator) {
        // Orders by key only. Each swap moves the value along with its key.
        Algorithm.sort(0, size, this, comparator);
    }

    /**
     * Swap the entries at two indices in our collection.
     *
     * @param index1 The first index to swap.
     * @param index2 The second index to swap.
     */
    @Override
    public void swap(final int index1,
                     final int index2) {
        // Keys and values are swapped in step, so the pairs stay together.
        Algorithm.swap(data, index1, index2);
        Algorithm.swap(data, index1 + capacity, index2 + capacity);
    }

    /*
     * Make our toString() look like a list of key/value pairs
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        String separator = "";

        buffer.append("[");
        for (int x = 0; x < size; x++) {
            buffer.append(separator).append("[").append(keyToString(getKey(x))).append(", ").append(valueToString(getValue(x))).
            append("]");
            separator = ", ";
        }
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public Boolean unFct(final Map.Entry <? extends K, ? extends V> entry) throws StlException {
        // The callback that addAll uses. It always returns TRUE, so a bulk add never stops early.
        add(entry);

        return Boolean.TRUE;
    }

    protected boolean valueEquals(final Object payload1,
                                  final Object payload2) {
        return Algorithm.equal(payload1, payload2);
    }

    protected int valueHashCode(final Object value) {
        return getObjectHash(value);
    }

    protected String valueToString(final Object value) {
        return objectToString(value);
    }
}
