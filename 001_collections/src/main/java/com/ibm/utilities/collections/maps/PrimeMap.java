/*
 * Implements a Map by open addressing: each entry takes one slot, whose key and value sit side by
 * side in the data array, while the slot's key hash code sits in the parallel hashCodes array. A
 * lookup starts at the hash code modulo the prime capacity. On a clash it steps by a prime stride
 * chosen from the same hash code, and it stops at an UNDEFINED key cell, at a match, or on coming
 * back to its start slot. Removal leaves a DELETED marker so that later keys on a chain stay
 * reachable. internalPut grows the table through assertCapacity, initCapacity and the
 * array-copying rehash once capacity minus itemCount falls to minFree. The key set, entry set and
 * value collection are live views over the same arrays, and their iterators compare modCount with
 * the count they last saw.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Arrays;
import com.ibm.utilities.collections.Modifiable;
import com.ibm.utilities.collections.iterators.EmptyIterator;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.InternalPrimesImpl;
import com.ibm.utilities.collections.stl.StlException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hash table based implementation of the <tt>Map</tt> interface.
 * This implementation provides all of the optional map operations,
 * and permits <tt>null</tt> values and the <tt>null</tt> key.
 * This class makes no guarantees as to the order of the map.
 *
 * <p>
 * Rather than using a linked list of items chained on a bucket,
 * PrimeMap uses open addressing: keys and values are stored pairwise
 * in a single data array of prime capacity.  On a collision the search
 * strolls the data array, jumping a prime "chain distance" picked from
 * the key's hash code, until a free cell is found.
 * Removed entries leave a deleted marker so that chains stay intact.
 * </p>
 *
 * <p>
 * The map grows and rehashes whenever no more free cells remain
 * than the load factor requires.
 * </p>
 *
 * <p>
 * This class is not thread-safe.  Iterators throw a
 * <tt>ConcurrentModificationException</tt> when the map has been modified
 * other than through the iterator.
 * </p>
 *
 * @param <K1> the type of keys maintained by this map
 * @param <V1> the type of mapped values
 *
 * @see Map
 *
 */
public class PrimeMap<K1, V1> implements Map<K1, V1>, MapAccessor<V1>, Functional.UnaryOperator<K1, V1>, Functional.UnaryCompare<K1>, Functional.BinaryCompare<K1, V1>, Algorithm.ForEach<Map.Entry<K1, V1>>, Iterable<Map.Entry<K1, V1>>, Modifiable, Cloneable, Serializable {
    /**
     * Membership test for the entry set. Anything that is not a Map.Entry gives FALSE; otherwise
     * the key must be present and its stored value must match by valueEquals.
     */
    private static final class ContainsEntryCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            if ( anObject instanceof Map.Entry ) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)anObject;
                return anArgument.internalContainsEntry(entry.getKey(), entry.getValue());
            }
            return Boolean.FALSE;
        }
    }

    /**
     * Membership test for the key set; it delegates to the hashed chain walk, so it does not scan
     * the table.
     */
    private static final class ContainsKeyCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            return anArgument.internalContainsKey(anObject);
        }
    }

    /**
     * Membership test for the value collection; values are not hashed, so internalContainsValue
     * scans every slot.
     */
    private static final class ContainsValueCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            return anArgument.internalContainsValue(anObject);
        }
    }

    /**
     * A reusable entry handed to the for-each operators.
     */
    private final class PairImpl extends AbstractMapEntry<K1, V1> {
        @Override
        public boolean equals(Object anObject) {
            return entryEquals(this, anObject);
        }

        @Override
        public int hashCode() {
            // The cached hash uses zero to mean "not computed", so an entry whose real hash is
            // zero is recomputed on each call. setKey and setValue clear the cache because
            // internalForEachEntry reuses one pair for every entry it visits.
            if ( hashCode == 0 ) {
                hashCode = entryHashCode(this);
            }
            return hashCode;
        }

        @Override
        public void setKey(K1 aKey) {
            this.hashCode = 0;
            super.setKey(aKey);
        }

        @Override
        public V1 setValue(V1 aValue) {
            this.hashCode = 0;
            return super.setValue(aValue);
        }

        @Override
        public String toString() {
            return entryToString(this);
        }

        /**
         * Cached entry hash for the current key and value; zero means it must be recomputed.
         */
        private int hashCode;
    }

    /// The entry collection view.

    private final class PrimeMapEntrySet extends AbstractPrimeMapSet<Map.Entry<K1, V1>> {
        /**
         * Puts the entry's key and value through internalPut, which applies keyClone to a new key
         * but not valueClone. The result is true when a new slot was taken (itemCount grew) or
         * when an existing key now maps to a different value. For example, adding (k, v) when k
         * already maps to v changes neither the count nor the value and returns false.
         */
        @Override
        public final boolean add(Map.Entry<K1, V1> anObject) {
            assert anObject != null;
            int oldItemCount = itemCount;
            V1 value = anObject.getValue();
            Object oldValue = internalPut(anObject.getKey(), value);
            return oldItemCount != itemCount || ! valueEquals(oldValue, value);
        }

        @Override
        public final  Boolean forEach(Functional.UnaryOperator<? super Map.Entry<K1, V1>, ? extends Boolean> anEach) throws StlException {
            return internalForEachEntry(anEach);
        }

        @Override
        public final <U> Boolean forEach(Functional.UnaryOperatorFlyweight<? super Map.Entry<K1, V1>, ? extends Boolean, ? super U> anEach, U anArgument) throws StlException {
            return internalForEachEntry(anEach, anArgument);
        }

        /**
         * The contains and remove operators are shared stateless singletons; the base set applies
         * them with this map as the argument.
         */
        @Override
        protected final ContainsEntryCallback getContainsOperator() {
            return CONTAINS_ENTRY;
        }

        @Override
        protected final RemoveEntryCallback getRemoveOperator() {
            return REMOVE_ENTRY;
        }

        @Override
        public final Iterator<Map.Entry<K1, V1>> iterator() {
            return PrimeMap.this.entryIterator();
        }

        @Override
        public final Object[] toArray() {
            return toArray(new Object[0]);
        }

        @Override
        public final <T> T[] toArray(T[] anArray) {
            // The iterator hands out one shared entry, so each entry is copied first.
            Collection<Map.Entry<K1, V1>> copies = new java.util.ArrayList<Map.Entry<K1, V1>>(size());
            for (Map.Entry<K1, V1> entry : this) {
                copies.add(new java.util.AbstractMap.SimpleEntry<K1, V1>(entry));
            }
            return copies.toArray(anArray);
        }

        @Override
        protected final String toString(Map.Entry<K1, V1> entry) {
            return PrimeMap.this.entryToString(entry);
        }
    }

    /**
     * The Map entry set iterator class.
     */
    private final class PrimeMapEntrySetIterator extends AbstractPrimeMapIterator<Map.Entry<K1, V1>> implements Map.Entry<K1, V1> {
        /**
         * The iterator is itself the Map.Entry that next() returns, so each call to next()
         * overwrites the key and value of the object handed out before. Callers that keep entries
         * must copy them, as toArray does.
         */
        @Override
        public final boolean equals(Object anObject) {
            return entryEquals(this, anObject);
        }

        @Override
        protected Map.Entry<K1, V1> getItem(int inCurrentIndex, Object aCurrentKey) {
            // inCurrentIndex is the data index of the key cell, so the value sits one cell after
            // it; valueIndex keeps that position for setValue.
            valueIndex = inCurrentIndex + 1;
            key = PrimeMap.<K1>castKey(aCurrentKey);
            value = PrimeMap.<V1>castValue(data[valueIndex]);
            return this;
        }

        @Override
        public final K1 getKey() {
            return key;
        }

        @Override
        public final V1 getValue() {
            return value;
        }

        @Override
        public final int hashCode() {
            // Not cached, because the same object takes new contents at each step of the
            // iteration.
            return entryHashCode(this);
        }

        /**
         * Writes through to the value cell of the current slot, running the new value through
         * valueClone as put does. Setting modIdentifier to the incremented modCount keeps this
         * iterator usable, while any other open iterator throws ConcurrentModificationException on
         * its next step.
         */
        @Override
        public final V1 setValue(V1 aValue) {
            Object oldValue = castValue(data[valueIndex]);
            value = valueClone(aValue);
            data[valueIndex] = value;
            modIdentifier = ++ modCount;
            return (V1)oldValue;
        }

        @Override
        public final String toString() {
            return entryToString(this);
        }

        /**
         * Copies of the current entry taken by getItem; getValue returns this copy even if the
         * slot was changed afterwards by put.
         */
        private K1 key;
        private V1 value;
        /**
         * Data index of the current value cell, used by setValue.
         */
        private int valueIndex;
    }

    /// The key collection view.

    private final class PrimeMapKeySet extends AbstractPrimeMapSet<K1> {
        /**
         * Adds a key by putting it with a null value. The result is true only when itemCount grew,
         * that is, when the key was not present before.
         */
        @Override
        public final boolean add(K1 anObject) {
            assert anObject != null;
            int oldItemCount = itemCount;
            internalPut(anObject, null);
            return oldItemCount != itemCount;
        }

        @Override
        public final Boolean forEach(Functional.UnaryOperator<? super K1, ? extends Boolean> anEach) throws StlException {
            return internalForEachKey(anEach);
        }

        @Override
        public <U> Boolean forEach(Functional.UnaryOperatorFlyweight<? super K1, ? extends Boolean, ? super U> anEach, U anArgument) throws StlException {
            return internalForEachKey(anEach, anArgument);
        }

        @Override
        protected final ContainsKeyCallback getContainsOperator() {
            return CONTAINS_KEY;
        }

        @Override
        protected final RemoveKeyCallback getRemoveOperator() {
            return REMOVE_KEY;
        }

        @Override
        public final Iterator<K1> iterator() {
            // On an empty map the shared empty iterator is returned. It holds no reference to this
            // map, so it does not see keys added later.
            return (itemCount > 0) ? new KeySetIterator() : EmptyIterator.<K1>singleton();
        }

        @Override
        protected final String toString(K1 anObject) {
            return PrimeMap.this.keyToString(anObject);
        }

        private final class KeySetIterator extends AbstractPrimeMapIterator<K1> {
            @Override
            protected K1 getItem(int anIndex, Object anObject) {
                // The key found by the scan is the item; the index is not needed.
                return PrimeMap.<K1>castKey(anObject);
            }
        }
    }

    /// The value collection view.

    private final class PrimeMapValueCollection extends AbstractPrimeMapCollection<V1> {
        @Override
        protected ContainsValueCallback getContainsOperator() {
            return CONTAINS_VALUE;
        }

        @Override
        protected RemoveValueCallback getRemoveOperator() {
            return REMOVE_VALUE;
        }

        @Override
        public final Iterator<V1> iterator() {
            return (itemCount > 0) ? new ValueCollectionIterator() : EmptyIterator.<V1>singleton();
        }

        @Override
        protected final String toString(V1 anObject) {
            return PrimeMap.this.valueToString(anObject);
        }

        private final class ValueCollectionIterator extends AbstractPrimeMapIterator<V1> {
            @Override
            protected V1 getItem(int anIndex, Object anObject) {
                // Reads the value cell next to the key at anIndex at the time next() is called, so
                // it reflects a setValue made on an earlier entry.
                return PrimeMap.<V1>castValue(data[anIndex + 1]);
            }
        }
    }

    /// The put callback: copies an Entry's contents over.

    private static final class PutCallback<K, V> implements Functional.UnaryOperatorFlyweight<Map.Entry<? extends K, ? extends V>, Boolean, PrimeMap<K, V>> {
        /**
         * Used by internalPutAll through Algorithm.for_each. It copies one entry into the map with
         * internalPut, so valueClone is not applied, and it returns TRUE, the status that lets a
         * for-each go on.
         */
        @Override
        public Boolean unFct(Map.Entry<? extends K, ? extends V> anObject, PrimeMap<K, V> anArgument) throws StlException {
            anArgument.internalPut(anObject.getKey(), anObject.getValue());
            return Boolean.TRUE;
        }
    }

    /**
     * Removes an entry only when its key is present and the stored value equals the entry's value;
     * anything that is not an entry is ignored. It returns TRUE whatever happens, so callers read
     * the outcome from the change in itemCount.
     */
    private static final class RemoveEntryCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            if ( anObject instanceof Map.Entry ) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)anObject;
                anArgument.internalRemoveEntry(entry.getKey(), entry.getValue());
            }
            return Boolean.TRUE;
        }
    }

    /**
     * Removes by key; as with the other remove callbacks, the caller learns the outcome from
     * itemCount.
     */
    private static final class RemoveKeyCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            anArgument.internalRemove(anObject);
            return Boolean.TRUE;
        }
    }

    /**
     * Removes one slot whose value matches (anAll false), the first one found by a scan from the
     * end of the data array.
     */
    private static final class RemoveValueCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> {
        @Override
        public Boolean unFct(Object anObject, PrimeMap<?, ?> anArgument) throws StlException {
            anArgument.internalRemoveValue(anObject, false);
            return Boolean.TRUE;
        }
    }

    /**
     * Stateless callback singletons that every map instance and view shares.
     */
    private static final ContainsEntryCallback CONTAINS_ENTRY = new ContainsEntryCallback();

    private static final ContainsKeyCallback CONTAINS_KEY = new ContainsKeyCallback();

    private static final ContainsValueCallback CONTAINS_VALUE = new ContainsValueCallback();

    /**
     * The debug log class, if any.
     *
     * @see PrimeMapDebug
     */
    private static final String DEBUG_LOG_CLASS = PrimeMapDebug.LOG_CLASS;

    /**
     * The debug logger instance, if any.
     *
     * @see PrimeMapDebug
     */
    private static final Logger DEBUG_LOGGER = PrimeMapDebug.LOGGER;

    /**
     * The default number of entries a new map is sized for.
     *
     * @see PrimeMap#PrimeMap()
     *
     */
    protected static final int DEFAULT_COUNT = 13;

    /**
     * The default load factor for <tt>PrimeMap</tt>.
     *
     * @see PrimeMap#PrimeMap(int)
     *
     */
    protected static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /// Debug.

    private static final boolean IS_DEBUGGING = DEBUG_LOGGER.isLoggable(Level.FINER);

    /// Log stuff.

    private static final String LOG_CLASS = PrimeMap.class.getName();

    /**
     * Level of the rehash messages and the debug traces; each message is built only after
     * isLoggable or IS_DEBUGGING allows it.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The shift turning an entry index into a data array index.
     */
    private static final int LOG2_RECORD_SIZE = 1;

    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Markers for free and deleted cells of the data array.
     */
    private static enum KEYS {
        /**
         * DELETED fills the key cell of a removed slot so that lookups keep stepping past it.
         * UNDEFINED marks a never-used key cell, which ends a lookup, and it also fills the value
         * cell of a removed slot. isKey compares by identity, so null and every other key object
         * count as real keys.
         */
        DELETED,
        UNDEFINED,
    }

    /**
     * The smallest capacity.
     */
    private static final int MIN_CAPACITY = 5;

    /**
     * Chain count set together with MIN_CAPACITY for the smallest table, before initCapacity
     * adjusts it to a table prime.
     */
    private static final int MIN_CHAIN_COUNT = 2;

    /**
     * The table of primes used for capacities and chain distances.
     */
    private static final int[] PRIMES = InternalPrimesImpl.getPrimes();

    /// The put-all callback.

    private static final PutCallback PUT_CALLBACK = new PutCallback();

    /**
     * The number of data array cells per entry: key and value.
     */
    private static final int RECORD_SIZE = 2;

    /**
     * Remove operators paired with the contains operators above, one for each view.
     */
    private static final RemoveEntryCallback REMOVE_ENTRY = new RemoveEntryCallback();

    private static final RemoveKeyCallback REMOVE_KEY = new RemoveKeyCallback();

    private static final RemoveValueCallback REMOVE_VALUE = new RemoveValueCallback();

    /// The serialVersionUID.

    private static final long serialVersionUID = 85L;

    private static final String STRING_EMPTY_COLLECTION = "[]";

    private static final String STRING_EMPTY_MAP = "{}";

    private static final String STRING_FIRST_SEPARATOR = "";

    private static final String STRING_SEPARATOR = ", ";

    /**
     * Printed in place of a key, value or item that is the object being printed, so that a map or
     * view that holds itself does not recurse forever.
     */
    private static final String STRING_THIS = "{$this}";

    /**
     * A block of undefined markers used to clear the data array.
     */
    private static final Object[] UNDEFINED_ARRAY = Arrays.create(256, KEYS.UNDEFINED);

    /// Marks a chain distance that has not been computed yet.

    private static final int UNDEFINED_DISTANCE = Integer.MIN_VALUE;

    /**
     * Unchecked casts that hand out cells of the Object data array as K1 or V1. They do no check
     * at runtime, so a wrong type shows up later as a ClassCastException at the caller.
     */
    private static final <K> K castKey(Object anObject) {
        return (K)anObject;
    }

    private static final <V> V castValue(Object anObject) {
        return (V)anObject;
    }

    /**
     * Clear the given array as specified.
     *
     * @param anArray the array to be cleared
     *
     */
    private static final void clear(Object[] anArray) {
        // Used by initCapacity on each new data array and by internalClear. Lookups treat an
        // UNDEFINED key cell as the end of a chain, so every cell has to be reset to that marker.
        Arrays.fill(anArray, UNDEFINED_ARRAY);
    }

    /**
     * Keeps the load factor strictly between 0 and 1. Any other value, such as 1.5 or 0, falls
     * back to 0.75, and so does NaN, which fails both comparisons.
     */
    private static final float clipLoadFactor(float aLoadFactor) {
        return aLoadFactor > 0 && aLoadFactor < 1f ? aLoadFactor : 0.75f;
    }

    /**
     * Gets the given object's hash code, or zero when <tt>anObject == null</tt>.
     *
     * @param anObject the object
     *
     * @return zero or the object's hash code
     *
     */
    private static final int getObjectHash(Object anObject) {
        return anObject != null ? anObject.hashCode() : 0;
    }

    /**
     * A cell holds a real key when it holds neither marker. The test is by identity, so a stored
     * null key counts as present.
     */
    private static final boolean isKey(Object anObject) {
        return ( anObject != PrimeMap.KEYS.UNDEFINED ) && ( anObject != PrimeMap.KEYS.DELETED );
    }

    /**
     * The ring-like data array cell strolling.
     *
     * Compute the next index:
     *
     * <pre>
     *      (anIndex + aDistance) mod aCapacity
     * </pre>
     *
     * @param anIndex the point of departure
     * @param aDistance the required distance
     * @param aCapacity the current prime capacity
     *
     * @return the next index in the table
     *
     */
    private static final int nextIndex(int anIndex, int aDistance, int aCapacity) {
        // For capacity 7, index 5 and distance 3, the next slot is (5 + 3) mod 7 = 1.
        return signedMod(anIndex + aDistance, aCapacity);
    }

    /**
     * Gets the string representation of the given object, "null" for null.
     *
     * @param anObject the object
     *
     * @return the string representation
     *
     * @see String#valueOf(Object)
     *
     */
    private static final String objectToString(Object anObject) {
        return String.valueOf(anObject);
    }

    /**
     * Computes a signed modulo.
     *
     * @param aValue the base integer
     *
     * @param aMod the modulo
     *
     * @return the result
     *
     * @see InternalPrimesImpl#signedMod(int, int)
     *
     */
    private static final int signedMod(final int aValue, final int aMod) {
        return InternalPrimesImpl.signedMod(aValue, aMod);
    }

    /**
     * Tells whether an iteration goes on after the operator returned the given status.
     *
     * @param anUnInt the returned status
     *
     *  @return <code>true</code> when either <code>anUnInt == null</code>
     *          or when <code>anUnInt == true</code>
     *
     */
    private static boolean status(final Boolean anUnInt) {
        // null counts as "go on", so an operator that returns null does not stop a for-each; only
        // FALSE ends it.
        return anUnInt == null || anUnInt;
    }

    private static final int unsignedMod(final int aValue, final int aMod) {
        return InternalPrimesImpl.unsignedMod(aValue, aMod);
    }

    private static final boolean valueOf(final Boolean anUnCmp) {
        // Reads a null result as false.
        return null != anUnCmp ? anUnCmp : false;
    }

    /**
     * Constructs a new, empty map sized for DEFAULT_COUNT entries
     * and the default load factor, 0.75.
     *
     *
     * @see PrimeMap#DEFAULT_LOAD_FACTOR
     * @see PrimeMap#DEFAULT_COUNT
     */
    public PrimeMap() {
        this(DEFAULT_COUNT);
    }

    /**
     * Constructs a new, empty map sized for the specified number of entries
     * and the default load factor, 0.75.
     *
     * @param aCount the initial number of entries
     *
     * @see PrimeMap#DEFAULT_LOAD_FACTOR
     *
     */
    public PrimeMap(int aCount) {
        this(aCount, DEFAULT_LOAD_FACTOR);
    }

    /**
     * Constructs a new, empty map sized for the specified number of entries
     * and load factor.
     *
     * The load factor must be, 0f < aLoadFactor < 1f,
     * otherwise 0.75 is used.
     *
     * @param aCount the initial number of entries
     * @param aLoadFactor the load factor
     *
     * @see PrimeMap#DEFAULT_LOAD_FACTOR
     *
     */
    public PrimeMap(int aCount, float aLoadFactor) {
        if ( IS_DEBUGGING ) {
            DEBUG_LOGGER.entering(DEBUG_LOG_CLASS, "PrimeMap(aCount, aLoadFactor)", new Object[] {aCount, aLoadFactor});
        }
        loadFactor = clipLoadFactor(aLoadFactor);
        itemCount = 0;
        // Sizes the table so that aCount entries respect the load factor. For aCount 13 and 0.75,
        // 13 / 0.75 = 17.33 truncates to 17, plus one gives 18, which initCapacity raises to the
        // next PRIMES entry. A zero or negative count ends at MIN_CAPACITY.
        initCapacity((int)(aCount / loadFactor) + 1);
        if ( IS_DEBUGGING ) {
            DEBUG_LOGGER.exiting(DEBUG_LOG_CLASS, "PrimeMap(aCount, aLoadFactor)");
        }
    }

    /**
     * Constructs a new map holding the specified key-value mappings.
     *
     * @param aMap the specified key-value mappings
     *
     * @throws NullPointerException if the given map is null
     *
     * @see PrimeMap#DEFAULT_LOAD_FACTOR
     *
     */
    public PrimeMap(Map<? extends K1, ? extends V1> aMap) {
        // Sized for aMap.size() with the default load factor, whatever the source map uses.
        // Entries are then copied by internalPutAll, which applies keyClone to each new key but
        // not valueClone.
        this(aMap.size());
        internalPutAll(aMap);
    }

    /**
     * internalPut calls this right after itemCount grows. When capacity - itemCount has dropped to
     * minFree, the table is rebuilt at getNextCapacity's size and rehash reinserts the old
     * entries. Deleted slots count as free in this test and disappear in the rebuild. Example:
     * capacity 5 at load factor 0.75 gives minFree 1, so the fourth entry triggers growth to
     * max(max(4, 5), 10) = 10, which initCapacity then rounds.
     */
    private final void assertCapacity() {
        if ( capacity - itemCount <= minFree ) {
            boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
            // The old arrays are kept in locals because initCapacity replaces the fields with new,
            // cleared arrays.
            int[] srcHash = hashCodes;
            Object[] srcData = data;
            if ( isLoggable ) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "assertCapacity()", "Rehashing because we have [{0}] items with a capacity of [{1}] and a load factor of [{2}].", new Object[] {itemCount, capacity, loadFactor});
            }
            int minCapacity = Math.max(itemCount, (int)(itemCount / loadFactor));
            initCapacity(getNextCapacity(capacity, itemCount, minCapacity));
            if ( isLoggable ) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "assertCapacity()", "Rehashing with a new capacity of [{0}], old capacity was [{1}].", new Object[] {capacity, srcHash.length});
            }
            rehash(srcHash, srcData);
        }
        // At least one non-key slot must remain, so that every chain walk finds an UNDEFINED or a
        // DELETED cell.
        assert itemCount < capacity;
    }

    /**
     * True when the value stored for aKey equals aValue. Because get returns null for a missing
     * key, an absent key matches a null aValue.
     */
    @Override
    public final boolean binCmp(final K1 aKey, final V1 aValue) {
        return Algorithm.equal(get(aKey), aValue);
    }

    @Override
    public final void clear() {
        internalClear();
    }

    /**
     * Built by the copy constructor, so the clone has class PrimeMap and the default load factor
     * even when this map is a subclass or uses another factor. Its arrays are new, and its keys
     * pass through keyClone.
     */
    @Override
    public PrimeMap<K1, V1> clone() {
        return new PrimeMap<K1, V1>(this);
    }

    @Override
    public final boolean containsKey(Object aKey) {
        return internalContainsKey(aKey);
    }

    @Override
    public final boolean containsValue(Object aValue) {
        return internalContainsValue(aValue);
    }

    /**
     * Compares key with key and value with value through keyEquals and valueEquals, so a
     * subclass's equality rules apply; a null on this side matches only a null on the other side.
     */
    private final boolean entryEquals(final Entry<?, ?> anEntryA, Object anObject) {
        if ( anObject == anEntryA ) {
            return true;
        }
        if ( ! ( anObject instanceof Entry ) ) {
            return false;
        }
        final Entry<?, ?> entryA = (Entry<?, ?>)anEntryA;
        final Entry<?, ?> entryB = (Entry<?, ?>)anObject;
        final Object keyA = entryA.getKey();
        final Object keyB = entryB.getKey();
        final Object valueA = entryA.getValue();
        final Object valueB = entryB.getValue();
        return ( keyA == null ? keyB == null : keyEquals(keyA, keyB) ) && ( valueA == null ? valueB == null : valueEquals(valueA, valueB) );
    }

    /**
     * Follows the Map.Entry rule, key hash XOR value hash, but uses keyHashCode and valueHashCode
     * so that it agrees with the map's own hashCode.
     */
    private final int entryHashCode(Map.Entry<?, ?> anEntry) {
        final Object key = anEntry.getKey();
        final Object value = anEntry.getValue();
        return ( key == null ? 0 : keyHashCode(key) ) ^ ( value == null ? 0 : valueHashCode(value) );
    }

    private final Iterator<Map.Entry<K1, V1>> entryIterator() {
        return ( itemCount > 0 ) ? new PrimeMapEntrySetIterator() : EmptyIterator.<Map.Entry<K1, V1>>singleton();
    }

    /**
     * Created on first request and then cached. A view has no state apart from its outer map, so
     * one instance serves every caller.
     */
    @Override
    public final Set<Map.Entry<K1, V1>> entrySet() {
        if ( entrySet == null ) {
            entrySet = new PrimeMapEntrySet();
        }
        return entrySet;
    }

    /**
     * Formats an entry as [key, value] using the overridable key and value formatters; the map's
     * own toString uses key=value instead.
     */
    private final String entryToString(Map.Entry<?, ?> anEntry) {
        return "[" + keyToString(anEntry.getKey()) + STRING_SEPARATOR + valueToString(anEntry.getValue()) + "]";
    }

    /**
     * Compares the map specified object with this map for equality.
     *
     * Returns <tt>true</tt> if both objects are maps, they both -when empty-
     * or else have the same size and contain the same mappings <tt>(key-value)</tt>.
     *
     * @param anObject the object to be compared for equality with this map
     *
     * @return <tt>true</tt> if the specified object is equal to this map
     *
     * @see Map#equals(Object)
     *
     */
    @Override
    public final boolean equals(Object anObject) {
        if ( anObject == this ) {
            return true;
        }
        if ( ! ( anObject instanceof Map ) ) {
            return false;
        }
        Map<?, ?> otherMap = (Map<?, ?>)anObject;
        // Two empty maps are equal without any further check.
        if ( isEmpty() && otherMap.isEmpty() ) {
            return true;
        }
        // With equal sizes, finding each of this map's mappings in otherMap is enough for equality
        // in the Map.equals sense.
        if ( itemCount == otherMap.size() ) {
            return internalEquals(otherMap);
        }
        return false;
    }

    /**
     * Calls anEach on each entry through one reused pair and stops once it returns FALSE. Returns
     * the last status, or null for an empty map.
     */
    @Override
    public final Boolean forEach(Functional.UnaryOperator<? super Map.Entry<K1, V1>, ? extends Boolean> anEach) throws StlException {
        assert anEach != null;
        return internalForEachEntry(anEach);
    }

    @Override
    public final <U> Boolean forEach(Functional.UnaryOperatorFlyweight<? super Entry<K1, V1>, ? extends Boolean, ? super U> anEach, U anArgument) throws StlException {
        assert anEach != null;
        return internalForEachEntry(anEach, anArgument);
    }

    /**
     * Returns null both for an absent key and for a key mapped to null; containsKey tells the two
     * cases apart.
     */
    @Override
    public final V1 get(Object aKey) {
        return castValue(internalGet(aKey));
    }

    /**
     * Gets the stride for strolling a data array chain,
     * picked from the primes by the key's hash code.
     */
    private final int getChainDistance(int aKeyHashCode) {
        // The hash code modulo chainCount picks one of the first chainCount PRIMES entries as the
        // stride. The capacity is prime and initCapacity asserts that these strides lie below it,
        // so the stride steps through every slot before it returns to the start one. That is why
        // the lookup loops may stop at zeroIndex.
        return PRIMES[unsignedMod(aKeyHashCode, chainCount)];
    }

    private final int getIndex(int aKeyHashCode) {
        // The home slot: the key's hash code reduced modulo the capacity.
        return unsignedMod(aKeyHashCode, capacity);
    }

    /**
     * Gets the capacity to grow to: the larger of the given minimum
     * and twice the old capacity.
     */
    protected int getNextCapacity(int anOldCapacity, int aMinimumCount, int anMinNextCapacity) {
        // Protected so that a subclass can choose another growth rule; aMinimumCount is not used
        // here. Example: an old capacity of 23 with a minimum of 30 gives max(30, 46) = 46, which
        // initCapacity then rounds.
        return Math.max(anMinNextCapacity, anOldCapacity << 1);
    }

    private final PutCallback<K1, V1> getPutCallback() {
        return PUT_CALLBACK;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        if ( itemCount > 0 ) {
            // Adds key hash XOR value hash over each entry, as Map.hashCode requires. It reuses
            // the key hashes stored in hashCodes, where the slot of data index d is d >> 1. The
            // sum does not depend on the order of the slots.
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0; dataIndex -= RECORD_SIZE ) {
                if ( isKey(data[dataIndex]) ) {
                    hash += hashCodes[dataIndex >> LOG2_RECORD_SIZE] ^ valueHashCode(data[dataIndex + 1]);
                }
            }
        }
        return hash;
    }

    /**
     * Sets capacity, chainCount and minFree for a table of at least aMinCapacity slots and
     * allocates new, cleared hashCodes and data arrays. It leaves itemCount alone, so callers
     * either start empty or follow with rehash. At MIN_CAPACITY or below the smallest table is
     * used; above MAX_PRIME next_prime supplies the capacity; otherwise the capacity is
     * aMinCapacity itself if it is in PRIMES, else the entry at its insertion point.
     */
    private final void initCapacity(int aMinCapacity) {
        if ( aMinCapacity <= MIN_CAPACITY ) {
            capacity = MIN_CAPACITY;
            chainCount = MIN_CHAIN_COUNT;
        } else if ( aMinCapacity > InternalPrimesImpl.MAX_PRIME ) {
            capacity = Algorithm.next_prime(aMinCapacity - 1);
            chainCount = PRIMES.length;
        } else {
            int chainIndex = InternalPrimesImpl.binarySearch(aMinCapacity);
            // A negative result is minus the insertion point minus one. In both branches
            // chainIndex ends up as the index of the capacity in PRIMES, so chainIndex table
            // primes lie below it; for example, a capacity of PRIMES[10] gives a chainCount of 9.
            if ( chainIndex < 0 ) {
                chainIndex = - chainIndex - 1;
                capacity = PRIMES[chainIndex];
            } else {
                capacity = aMinCapacity;
            }
            assert chainIndex > 2;
            chainCount = chainIndex - 1;
        }
        assert chainCount >= MIN_CHAIN_COUNT;
        // chainCount is then made a table prime itself: if it is not found, it drops to the entry
        // just before its insertion point, the largest PRIMES value below it.
        int index = InternalPrimesImpl.binarySearch(chainCount);
        if ( index < 0 ) {
            chainCount = PRIMES[- index - 2];
        }
        assert PRIMES[chainCount - 1] < capacity;
        // The number of free slots the load factor asks to keep. For example, capacity 17 at 0.75
        // gives (int)(17 × 0.25) = 4, so growth starts when 13 slots are in use. The clamps keep
        // the value between 0 and capacity - 1.
        minFree = (int)(capacity * (1f - loadFactor));
        if ( minFree < 0 ) {
            minFree = 0;
        } else if ( minFree >= capacity ) {
            minFree = capacity - 1;
        }
        // hashCodes holds one int per slot and data two cells per slot, so slot i uses data[2i]
        // for the key and data[2i + 1] for the value.
        hashCodes = new int[capacity];
        data = new Object[capacity << LOG2_RECORD_SIZE];
        clear(data);
        assert InternalPrimesImpl.binarySearch(capacity) >= 0;
        assert InternalPrimesImpl.binarySearch(chainCount) >= 0;
        assert capacity >= MIN_CAPACITY;
        assert chainCount >= MIN_CHAIN_COUNT;
        if ( IS_DEBUGGING ) {
            DEBUG_LOGGER.logp(LOG_LEVEL, DEBUG_LOG_CLASS, "initCapacity(aCapacity)", "Capacity [{0}], chains [{1}].", new Object[] {capacity, chainCount});
        }
    }

    /**
     * Empties the map by resetting every cell to UNDEFINED and keeps the current capacity. Stale
     * hashCodes entries do no harm, because they are read only for slots whose key cell holds a
     * key. The modCount step makes open iterators fail on their next step.
     */
    private final void internalClear() {
        clear(data);
        itemCount = 0;
        ++ modCount;
    }

    /**
     * Walks the key's chain like internalGet. A key sits in at most one slot, so the first key
     * match decides the result by comparing the stored value.
     */
    private final boolean internalContainsEntry(Object aKey, Object aValue) {
        int keyHashCode = keyHashCode(aKey);
        int zeroIndex = getIndex(keyHashCode);
        int dataIndex = zeroIndex;
        int distance = UNDEFINED_DISTANCE;
        do {
            // Chain walk: an UNDEFINED key cell ends the chain, and DELETED cells are stepped
            // over. For a real key, the stored hash code is compared before keyEquals, so most
            // clashes skip the equals call. The stride is computed only at the first clash.
            int dataIndex0 = dataIndex << LOG2_RECORD_SIZE;
            Object key = data[dataIndex0];
            if ( key == KEYS.UNDEFINED ) {
                break;
            }
            if ( key != KEYS.DELETED ) {
                if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                    return valueEquals(data[dataIndex0 + 1], aValue);
                }
            }
            if ( distance == UNDEFINED_DISTANCE ) {
                distance = getChainDistance(keyHashCode);
            }
            dataIndex = nextIndex(dataIndex, distance, capacity);
        } while ( dataIndex != zeroIndex );
        return false;
    }

    private final boolean internalContainsKey(Object aKey) {
        int keyHashCode = keyHashCode(aKey);
        int zeroIndex = getIndex(keyHashCode);
        int dataIndex = zeroIndex;
        int distance = UNDEFINED_DISTANCE;
        do {
            Object key = data[dataIndex << LOG2_RECORD_SIZE];
            if ( key == KEYS.UNDEFINED ) {
                break;
            }
            if ( key != KEYS.DELETED ) {
                if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                    return true;
                }
            }
            if ( distance == UNDEFINED_DISTANCE ) {
                distance = getChainDistance(keyHashCode);
            }
            dataIndex = nextIndex(dataIndex, distance, capacity);
        } while ( dataIndex != zeroIndex );
        return false;
    }

    /**
     * Values are not hashed, so this scans every slot from the end of the array; its cost grows
     * with the capacity, not with the count.
     */
    private final boolean internalContainsValue(Object aValue) {
        if ( itemCount > 0 ) {
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0; dataIndex -= RECORD_SIZE ) {
                if ( isKey(data[dataIndex]) ) {
                    if ( valueEquals(data[dataIndex + 1], aValue) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs sizes already found equal. A non-null value must match otherMap.get(key) by this map's
     * valueEquals. A null value also needs containsKey, because get returns null for a missing key
     * as well.
     */
    private final boolean internalEquals(Map<?, ?> otherMap) {
        for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0; dataIndex -= RECORD_SIZE ) {
            Object key = data[dataIndex];
            if ( isKey(key) ) {
                Object value0 = data[dataIndex + 1];
                Object value1 = otherMap.get(key);
                if ( value0 != null ) {
                    if ( ! valueEquals(value0, value1) ) {
                        return false;
                    }
                } else if ( value1 != null || ! otherMap.containsKey(key) ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks the slots from the last to the first and feeds one reused PairImpl to anEach, so an
     * operator that keeps an entry must copy it. status is checked before each slot, so the walk
     * stops right after a FALSE.
     */
    private final Boolean internalForEachEntry(Functional.UnaryOperator<? super Map.Entry<K1, V1>, ? extends Boolean> anEach) throws StlException {
        assert anEach != null;
        Boolean returnedStatus = null;
        if ( itemCount > 0 ) {
            PairImpl pair = new PairImpl();
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0 && status(returnedStatus); dataIndex -= RECORD_SIZE ) {
                Object key = data[dataIndex];
                if ( isKey(key) ) {
                    pair.setKey(PrimeMap.<K1>castKey(key));
                    pair.setValue(PrimeMap.<V1>castValue(data[dataIndex + 1]));
                    returnedStatus = anEach.unFct(pair);
                }
            }
        }
        return returnedStatus;
    }

    /**
     * The same walk, passing anArgument along so that one stateless operator can serve any map.
     */
    private final <U> Boolean internalForEachEntry(Functional.UnaryOperatorFlyweight<? super Map.Entry<K1, V1>, ? extends Boolean, ? super U> anEach, U anArgument) throws StlException {
        assert anEach != null;
        Boolean returnedStatus = null;
        if ( itemCount > 0 ) {
            PairImpl pair = new PairImpl();
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0 && status(returnedStatus); dataIndex -= RECORD_SIZE ) {
                Object key = data[dataIndex];
                if ( isKey(key) ) {
                    pair.setKey(PrimeMap.<K1>castKey(key));
                    pair.setValue(PrimeMap.<V1>castValue(data[dataIndex + 1]));
                    returnedStatus = anEach.unFct(pair, anArgument);
                }
            }
        }
        return returnedStatus;
    }

    /**
     * Hands over each key directly, without a pair.
     */
    private final Boolean internalForEachKey(Functional.UnaryOperator<? super K1, ? extends Boolean> anEach) throws StlException {
        assert anEach != null;
        Boolean returnedStatus = null;
        if ( itemCount > 0 ) {
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0 && status(returnedStatus); dataIndex -= RECORD_SIZE ) {
                Object key = data[dataIndex];
                if ( isKey(key) ) {
                    returnedStatus = anEach.unFct(PrimeMap.<K1>castKey(key));
                }
            }
        }
        return returnedStatus;
    }

    private final <U> Boolean internalForEachKey(Functional.UnaryOperatorFlyweight<? super K1, ? extends Boolean, ? super U> anEach, U anArgument) throws StlException {
        assert anEach != null;
        Boolean returnedStatus = null;
        if ( itemCount > 0 ) {
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0 && status(returnedStatus); dataIndex -= RECORD_SIZE ) {
                Object key = data[dataIndex];
                if ( isKey(key) ) {
                    returnedStatus = anEach.unFct(PrimeMap.<K1>castKey(key), anArgument);
                }
            }
        }
        return returnedStatus;
    }

    /**
     * Looks up the value stored for the given key.
     *
     * @param aKey the key
     *
     * @return the value, or null when the key is absent
     *
     */
    private final Object internalGet(Object aKey) {
        Object value = null;
        // On an empty map, null is returned without walking a chain.
        if ( itemCount > 0 ) {
            assert itemCount < capacity;
            int keyHashCode = keyHashCode(aKey);
            int zeroIndex = getIndex(keyHashCode);
            int dataIndex = zeroIndex;
            int distance = UNDEFINED_DISTANCE;
            do {
                int dataIndex0 = dataIndex << LOG2_RECORD_SIZE;
                Object key = data[dataIndex0];
                if ( key == KEYS.UNDEFINED ) {
                    break;
                }
                if ( key != KEYS.DELETED ) {
                    if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                        value = data[dataIndex0 + 1];
                        break;
                    }
                }
                if ( distance == UNDEFINED_DISTANCE ) {
                    distance = getChainDistance(keyHashCode);
                }
                dataIndex = nextIndex(dataIndex, distance, capacity);
            } while ( dataIndex != zeroIndex );
        }
        return value;
    }

    /**
     * Inserts or replaces the mapping for aKey and returns the previous value, or null when the
     * key was new. Only a new key goes through keyClone, stores its hash code and counts in
     * itemCount; a replacement keeps the stored key object. aValue is stored as given, so put
     * applies valueClone before calling.
     */
    private final Object internalPut(final K1 aKey, final Object aValue) {
        assert itemCount < capacity;
        int keyHashCode = keyHashCode(aKey);
        int zeroIndex = getIndex(keyHashCode);
        Object oldValue = null;
        int dataIndex = zeroIndex;
        int distance = UNDEFINED_DISTANCE;
        // freeDataIndex reuses UNDEFINED_DISTANCE to mean "no deleted slot seen"; a real slot
        // index is never negative, hence the freeDataIndex < 0 tests.
        int freeDataIndex = UNDEFINED_DISTANCE;
        int freeDataIndex0 = 0;
        do {
            int dataIndex0 = dataIndex << LOG2_RECORD_SIZE;
            Object key = data[dataIndex0];
            if ( key == KEYS.UNDEFINED ) {
                // A new key goes into the remembered deleted slot if the walk passed one, else
                // into the UNDEFINED cell that ended the chain.
                if ( freeDataIndex < 0 ) {
                    hashCodes[dataIndex] = keyHashCode;
                    data[dataIndex0] = keyClone(aKey);
                    data[dataIndex0 + 1] = aValue;
                } else {
                    hashCodes[freeDataIndex] = keyHashCode;
                    data[freeDataIndex0] = keyClone(aKey);
                    data[freeDataIndex0 + 1] = aValue;
                }
                ++ itemCount;
                // assertCapacity may rebuild the arrays here, so the loop breaks at once instead
                // of using dataIndex again.
                assertCapacity();
                break;
            }
            if ( key == KEYS.DELETED ) {
                // Overwritten at each DELETED cell, so the slot reused is the last deleted one on
                // the chain before its end.
                freeDataIndex = dataIndex;
                freeDataIndex0 = dataIndex0;
                if ( distance == UNDEFINED_DISTANCE ) {
                    distance = getChainDistance(keyHashCode);
                }
                if ( IS_DEBUGGING ) {
                    DEBUG_LOGGER.logp(LOG_LEVEL, DEBUG_LOG_CLASS, "internalPut(aKey, aValue)", "Found a deleted entry for hash code [{0}] and [{1}], index [{2}], size [{3}], capacity [{4}], distance [{5}].", new Object[] {keyHashCode, hashCodes[dataIndex], dataIndex, itemCount, capacity, distance});
                }
            } else {
                if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                    ++ dataIndex0;
                    oldValue = data[dataIndex0];
                    // Existing key: replace the value in place.
                    data[dataIndex0] = aValue;
                    break;
                }
                if ( distance == UNDEFINED_DISTANCE ) {
                    distance = getChainDistance(keyHashCode);
                }
                if ( IS_DEBUGGING ) {
                    DEBUG_LOGGER.logp(LOG_LEVEL, DEBUG_LOG_CLASS, "internalPut(aKey, aValue)", "Clashing entries for hash code [{0}] and [{1}], index [{2}], size [{3}], capacity [{4}], distance [{5}].", new Object[] {keyHashCode, hashCodes[dataIndex], dataIndex, itemCount, capacity, distance});
                }
            }
            dataIndex = nextIndex(dataIndex, distance, capacity);
        } while ( dataIndex != zeroIndex );
        // Reached with a free slot only after the walk went all the way round without an UNDEFINED
        // cell or a match. Since the chain covers every slot and itemCount < capacity, such a
        // chain holds at least one DELETED cell, and the new key goes there.
        if ( dataIndex == zeroIndex && freeDataIndex >= 0 ) {
            hashCodes[freeDataIndex] = keyHashCode;
            data[freeDataIndex0] = keyClone(aKey);
            data[freeDataIndex0 + 1] = aValue;
            ++ itemCount;
            assertCapacity();
        }
        // modCount moves for replacements too, so even a plain value update makes open iterators
        // fail.
        ++ modCount;
        assert itemCount < capacity;
        return oldValue;
    }

    /**
     * Returns whether new keys were added; updating existing keys only gives false.
     */
    private final boolean internalPutAll(Map<? extends K1, ? extends V1> aMap) {
        assert aMap != null;
        if ( aMap.isEmpty() ) {
            return false;
        }
        int oldItemCount = itemCount;
        Algorithm.for_each(aMap, getPutCallback(), this);
        return oldItemCount != itemCount;
    }

    /**
     * On a match the key cell becomes DELETED rather than UNDEFINED, so chains through this slot
     * still reach the keys placed after it. Returns the removed value, which is null both for an
     * absent key and for a key that mapped to null.
     */
    private final Object internalRemove(Object aKey) {
        int keyHashCode = keyHashCode(aKey);
        int zeroIndex = getIndex(keyHashCode);
        Object value = null;
        int dataIndex = zeroIndex;
        int distance = UNDEFINED_DISTANCE;
        do {
            int dataIndex0 = dataIndex << LOG2_RECORD_SIZE;
            Object key = data[dataIndex0];
            if ( key == KEYS.UNDEFINED ) {
                break;
            }
            if ( key != KEYS.DELETED ) {
                if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                    // The pre-increment moves dataIndex0 to the value cell, so dataIndex0 - 1
                    // below is the key cell.
                    value = data[++ dataIndex0];
                    data[dataIndex0] = KEYS.UNDEFINED;
                    data[dataIndex0 -1] = KEYS.DELETED;
                    -- itemCount;
                    ++ modCount;
                    break;
                }
            }
            if ( distance == UNDEFINED_DISTANCE ) {
                distance = getChainDistance(keyHashCode);
            }
            dataIndex = nextIndex(dataIndex, distance, capacity);
        } while ( dataIndex != zeroIndex );
        return value;
    }

    /**
     * Removes the key only when its stored value matches aValue and reports whether it did. If the
     * key holds another value, the walk goes on to the end of the chain without a second match and
     * returns false.
     */
    private final boolean internalRemoveEntry(Object aKey, Object aValue) {
        int keyHashCode = keyHashCode(aKey);
        int zeroIndex = getIndex(keyHashCode);
        boolean status = false;
        int dataIndex = zeroIndex;
        int distance = UNDEFINED_DISTANCE;
        do {
            int dataIndex0 = dataIndex << LOG2_RECORD_SIZE;
            Object key = data[dataIndex0];
            if ( key == KEYS.UNDEFINED ) {
                break;
            }
            if ( key != KEYS.DELETED ) {
                if ( hashCodes[dataIndex] == keyHashCode && keyEquals(key, aKey) ) {
                    Object value = data[dataIndex0 + 1];
                    if ( valueEquals(value, aValue) ) {
                        data[dataIndex0 + 1] = KEYS.UNDEFINED;
                        data[dataIndex0] = KEYS.DELETED;
                        -- itemCount;
                        ++ modCount;
                        status = true;
                        break;
                    }
                }
            }
            if ( distance == UNDEFINED_DISTANCE ) {
                distance = getChainDistance(keyHashCode);
            }
            dataIndex = nextIndex(dataIndex, distance, capacity);
        } while ( dataIndex != zeroIndex );
        return status;
    }

    /**
     * Removes a single entry holding the value, the first one found, or every one when anAll is
     * true, and returns true when one went.
     */
    private final boolean internalRemoveValue(Object aValue, boolean anAll) {
        // Scans the slots from the end. With anAll false it stops after the first match, the
        // highest-numbered slot that holds the value.
        if ( itemCount > 0 ) {
            boolean status = false;
            for ( int dataIndex = data.length - RECORD_SIZE; dataIndex >= 0; dataIndex -= RECORD_SIZE ) {
                if ( isKey(data[dataIndex]) ) {
                    if ( valueEquals(data[dataIndex + 1], aValue) ) {
                        data[dataIndex + 1] = KEYS.UNDEFINED;
                        data[dataIndex] = KEYS.DELETED;
                        -- itemCount;
                        ++ modCount;
                        status = true;
                        if ( ! anAll ) {
                            break;
                        }
                    }
                }
            }
            return status;
        }
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return ( itemCount == 0 );
    }

    @Override
    public final Iterator<Map.Entry<K1, V1>> iterator() {
        return entryIterator();
    }

    /**
     * Allows to clone a key before internally storing it within the hash map,
     * e.g. perform a <code>key.clone();</code>.
     *
     * @param aKey the actual key
     *
     * @return the key to store; the given key by default
     *
     * @see PrimeMap#keyEquals(Object, Object)
     * @see Object#clone()
     *
     */
    protected K1 keyClone(K1 aKey) {
        // Hook applied only when a key is first stored; replacing the value of an existing key
        // keeps the stored key.
        return aKey;
    }

    /**
     * A subclass that changes key equality must also change keyHashCode to match, because lookups
     * compare stored hash codes before they call keyEquals.
     */
    protected boolean keyEquals(Object aKeyA, Object aKeyB) {
        return Algorithm.equal(aKeyA, aKeyB);
    }

    /**
     * Gets the hash code of a key.
     *
     * @param aKey the key to hash
     *
     * @return the key's hash code, or zero for null
     *
     */
    protected int keyHashCode(Object aKey) {
        // A null key hashes to 0 and is stored like any other key.
        return getObjectHash(aKey);
    }

    @Override
    public final Set<K1> keySet() {
        if ( keySet == null ) {
            keySet = new PrimeMapKeySet();
        }
        return keySet;
    }

    protected String keyToString(Object aKey) {
        return objectToString(aKey);
    }

    /**
     * Hook called with the old hash codes and data
     * before they are rehashed into the new arrays.
     */
    protected void onRehash(int[] aSourceHash, Object[] aSourceData) {
    }

    @Override
    public final V1 put(K1 aKey, V1 aValue) {
        // valueClone runs here. keyClone runs inside internalPut, and only for a new key.
        return castValue(internalPut(aKey, valueClone(aValue)));
    }

    @Override
    public final void putAll(Map<? extends K1, ? extends V1> aMap) {
        // The added-keys result of internalPutAll is dropped; values go in without valueClone.
        internalPutAll(aMap);
    }

    /**
     * defaultReadObject restores the non-transient loadFactor before it sizes the table, and the
     * transient fields start at zero, so itemCount begins at 0 as internalPut expects. For
     * example, 9 entries at 0.75 size the table for 12 slots before rounding. The local itemCount
     * hides the field and only counts down the pairs still to read.
     */
    private final void readObject(ObjectInputStream anInput) throws IOException, ClassNotFoundException {
        anInput.defaultReadObject();
        int itemCount = anInput.readInt();
        initCapacity((int)(itemCount / loadFactor));
        while ( itemCount-- > 0 ) {
            internalPut(PrimeMap.<K1>castKey(anInput.readObject()), anInput.readObject());
        }
    }

    /**
     * Rebuilds the table at its current capacity and reinserts every entry, dropping the DELETED
     * markers so that chains that crossed removed slots get shorter. It leaves modCount unchanged.
     */
    public final void rehash() {
        boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
        if ( isLoggable ) {
            LOGGER.entering(LOG_CLASS, "rehash()");
        }
        int[] srcHash = hashCodes;
        Object[] srcData = data;
        if ( isLoggable ) {
            LOGGER.logp(LOG_LEVEL, LOG_CLASS, "rehash()", "Rehashing because we have [{0}] items with a capacity of [{1}] and a load factor of [{2}].", new Object[] {itemCount, capacity, loadFactor});
        }
        // Keeps the same size but recomputes chainCount and minFree and allocates new arrays.
        initCapacity(capacity);
        if ( isLoggable ) {
            LOGGER.logp(LOG_LEVEL, LOG_CLASS, "rehash()", "Rehashing with a new capacity of [{0}], old capacity was [{1}].", new Object[] {capacity, srcHash.length});
        }
        rehash(srcHash, srcData);
        assert itemCount < capacity;
        if ( isLoggable ) {
            LOGGER.exiting(LOG_CLASS, "rehash()");
        }
    }

    /**
     * Reinserts the entries of the given old arrays into the current ones,
     * reusing the stored hash codes.
     *
     * @param aSourceHash an array of hash codes
     *
     * @param aSourceData an array of data
     *
     */
    private final void rehash(int[] aSourceHash, Object[] aSourceData) {
        // Reinserts each key of the old arrays using its stored hash code, so keyHashCode and
        // keyEquals are not called. The keys are distinct and the new arrays hold no DELETED
        // cells, so the first UNDEFINED cell on the chain is the place. onRehash sees the old
        // arrays before the copy starts.
        if ( IS_DEBUGGING ) {
            DEBUG_LOGGER.entering(DEBUG_LOG_CLASS, "rehash(aSourceHash, aSourceData)");
        }
        onRehash(aSourceHash, aSourceData);
        for ( int dataIndex = aSourceData.length - RECORD_SIZE; dataIndex >= 0; dataIndex -= RECORD_SIZE ) {
            Object key = aSourceData[dataIndex];
            if ( isKey(key) ) {
                Object value = aSourceData[dataIndex + 1];
                int keyHashCode = aSourceHash[dataIndex >> LOG2_RECORD_SIZE];
                int zeroIndex = getIndex(keyHashCode);
                int destinationIndex = zeroIndex;
                int distance = UNDEFINED_DISTANCE;
                do {
                    int destinationIndex0 = destinationIndex << LOG2_RECORD_SIZE;
                    if ( data[destinationIndex0] == KEYS.UNDEFINED ) {
                        hashCodes[destinationIndex] = keyHashCode;
                        data[destinationIndex0] = key;
                        data[destinationIndex0 + 1] = value;
                        break;
                    }
                    if ( distance == UNDEFINED_DISTANCE ) {
                        distance = getChainDistance(keyHashCode);
                    }
                    destinationIndex = nextIndex(destinationIndex, distance, capacity);
                } while ( destinationIndex != zeroIndex );
            }
        }
        if ( IS_DEBUGGING ) {
            DEBUG_LOGGER.exiting(DEBUG_LOG_CLASS, "rehash(aSourceHash, aSourceData)");
        }
    }

    /**
     * Removes the specified object from this map.
     *
     * @param aKey the key to retrieve
     *
     * @return the previously associated value, or null
     *
     */
    @Override
    public final V1 remove(final Object aKey) {
        // The null result cannot tell an absent key from a key that mapped to null.
        return castValue(internalRemove(aKey));
    }

    /**
     * Gets the tally count, the exact number of entries.
     *
     * @return the non-negative number of entries
     *
     * @see PrimeMap#itemCount
     *
     */
    @Override
    public final int size() {
        return itemCount;
    }

    @Override
    public final String toString() {
        if ( isEmpty() ) {
            return STRING_EMPTY_MAP;
        }
        // Starts the builder at 28 characters per entry. A key or value that is this map prints as
        // {$this}, so a map that holds itself does not recurse.
        StringBuilder oss = new StringBuilder(size() * 28);
        oss.append('{');
        String separator = STRING_FIRST_SEPARATOR;
        for ( Map.Entry<K1, V1> entry : entrySet() ) {
            oss.append(separator);
            Object key = entry.getKey();
            if ( key != this ) {
                oss.append(keyToString(key));
            } else {
                oss.append(STRING_THIS);
            }
            oss.append('=');
            Object value = entry.getValue();
            if ( value != this ) {
                oss.append(valueToString(value));
            } else {
                oss.append(STRING_THIS);
            }
            separator = STRING_SEPARATOR;
        }
        oss.append('}');
        return oss.toString();
    }

    @Override
    public final boolean unCmp(final K1 aKey) {
        // Functional form of containsKey; unFct below is the functional form of get.
        return internalContainsKey(aKey);
    }

    @Override
    public final V1 unFct(final K1 aKey) {
        return castValue(internalGet(aKey));
    }

    /**
     * Allows to clone a value before internally storing it within the hash map,
     * e.g. perform a <code>value.clone();</code>.
     *
     * @param aValue the actual value
     *
     * @return the value to store; the given value by default
     *
     * @see Object#clone()
     *
     */
    protected V1 valueClone(V1 aValue) {
        // Applied by put and by the entry iterator's setValue, but not by putAll, the copy
        // constructor, readObject or the entry and key set add methods.
        return aValue;
    }

    /**
     * Used by containsValue, equals, the entry checks and value removal, so overriding it changes
     * what all of them match.
     */
    protected boolean valueEquals(Object aValueA, Object aValueB) {
        return Algorithm.equal(aValueA, aValueB);
    }

    /**
     * Gets the hash code of a value.
     *
     * @param aValue the value to hash
     *
     * @return the value's hash code, or zero for null
     *
     */
    protected int valueHashCode(Object aValue) {
        // hashCode and entryHashCode combine this with the stored key hashes; a null value hashes
        // to 0.
        return getObjectHash(aValue);
    }

    @Override
    public final Collection<V1> values() {
        if ( valueCollection == null ) {
            valueCollection = new PrimeMapValueCollection();
        }
        return valueCollection;
    }

    protected String valueToString(Object aValue) {
        return objectToString(aValue);
    }

    private final void writeObject(ObjectOutputStream anOutput) throws IOException {
        anOutput.defaultWriteObject();
        // defaultWriteObject writes loadFactor. Then come the entry count and each key and value
        // in iteration order, from the last slot to the first, which readObject reads back in the
        // same sequence.
        anOutput.writeInt(itemCount);
        // Dump the items, in any order.
        for ( Map.Entry<K1, V1> entry : this ) {
            anOutput.writeObject(entry.getKey());
            anOutput.writeObject(entry.getValue());
        }
    }

    /**
     * Integral type, the collection current capacity.
     */
    private transient int capacity;

    /// The capacity maintenance stuffs.

    /**
     * The number of primes from which chain distances are picked.
     */
    private transient int chainCount;

    /**
     * The array of keys and values.
     */
    private transient Object[] data;

    /**
     * The views are transient, so a deserialized map creates them again on demand.
     */
    private transient PrimeMapEntrySet entrySet;

    /// The hash maintenance stuffs.

    /**
     * The actual hash codes, especially for chain strolling in place.
     */
    private transient int[] hashCodes;

    /// The native map stuffs.

    /**
     * The count of items actually set in the data array.
     */
    private transient int itemCount;

    /**
     * The key set view.
     */
    private transient PrimeMapKeySet keySet;

    /**
     * Float type, user-provided factor between empty cells and payload.
     */
    private final float loadFactor;

    /**
     * The number of non-key slots that must remain; when capacity - itemCount reaches it,
     * assertCapacity grows the table. initCapacity sets it.
     */
    private transient int minFree;

    /**
     * Record the modification count.
     */
    private transient int modCount;

    /**
     * The value collection view.
     */
    private transient PrimeMapValueCollection valueCollection;

    /**
     * The abstract PrimeMap collection view.
     *
     * @param <T> the type of items managed by this collection view
     *
     * @see PrimeMap
     *
     */
    private abstract class AbstractPrimeMapCollection<T> extends AbstractCollection<T> implements Modifiable, Functional.UnaryCompare<T> {
        @Override
        public final void clear() {
            // Clearing any view empties the whole map.
            internalClear();
        }

        @Override
        public final boolean contains(Object anObject) {
            // getContainsOperator picks the view-specific test, and valueOf reads a null result as
            // false.
            return valueOf(this.<Boolean>getContainsOperator().unFct(anObject, PrimeMap.this));
        }

        @Override
        public final boolean containsAll(Collection<?> anCollection) {
            // An empty argument is contained in anything, and an empty map contains nothing else.
            // Otherwise the view's contains operator runs over the argument, and the
            // Algorithm.for_each result, with null read as false, decides.
            assert anCollection != null;
            boolean status;
            if ( anCollection.isEmpty() ) {
                status = true;
            } else if ( isEmpty() ) {
                status = false;
            } else {
                status = valueOf(Algorithm.for_each(anCollection, getContainsOperator(), PrimeMap.this));
            }
            return status;
        }

        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> getContainsOperator();

        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> getRemoveOperator();

        protected boolean internalRetainAll(Collection<?> anCollection) {
            // AbstractCollection.retainAll removes through this view's iterator, whose remove
            // keeps modIdentifier in step.
            return super.retainAll(anCollection);
        }

        @Override
        public final boolean isEmpty() {
            return PrimeMap.this.isEmpty();
        }

        /**
         * Runs the remove operator and reports success from the change in itemCount, since the
         * operators return TRUE whatever happens.
         */
        @Override
        public final boolean remove(Object anObject) {
            if ( isEmpty() ) {
                return false;
            }
            int oldItemCount = itemCount;
            this.<Boolean>getRemoveOperator().unFct(anObject, PrimeMap.this);
            return oldItemCount != itemCount;
        }

        /**
         * Each value in the argument removes every entry that holds it, unlike remove, which drops
         * only the first match.
         */
        @Override
        public final boolean removeAll(Collection<?> anCollection) {
            assert anCollection != null;
            if ( anCollection.isEmpty() || isEmpty() ) {
                return false;
            }
            int oldItemCount = itemCount;
            for ( Object value : anCollection ) {
                internalRemoveValue(value, true);
            }
            return oldItemCount != itemCount;
        }

        /**
         * An empty argument clears the map and reports true; an empty map reports false without
         * looking at the argument.
         */
        @Override
        public final boolean retainAll(Collection<?> anCollection) {
            assert anCollection != null;
            boolean status;
            if ( isEmpty() ) {
                status = false;
            } else if ( anCollection.isEmpty() ) {
                clear();
                status = true;
            } else {
                status = internalRetainAll(anCollection);
            }
            return status;
        }

        @Override
        public final int size() {
            return PrimeMap.this.size();
        }

        @Override
        public final String toString() {
            if ( isEmpty() ) {
                return STRING_EMPTY_COLLECTION;
            }
            StringBuilder oss = new StringBuilder(size() * 16);
            oss.append('[');
            String separator = STRING_FIRST_SEPARATOR;
            for ( T item : this ) {
                oss.append(separator);
                // The identity test is against this view, which prints as {$this} when it holds
                // itself.
                if ( item != this ) {
                    oss.append(toString(item));
                } else {
                    oss.append(STRING_THIS);
                }
                separator = STRING_SEPARATOR;
            }
            oss.append(']');
            return oss.toString();
        }

        /**
         * Gets the string representation of an item.
         *
         * @param anItem the item
         *
         * @return the string representation
         *
         */
        protected abstract String toString(T anItem);

        @Override
        public final boolean unCmp(T anItem) {
            return contains(anItem);
        }
    }

    /**
     * The abstract PrimeMap iterator, walking the data array
     * from its end to its start.
     *
     * @param <T> the type of items managed by this iterator
     *
     * @see PrimeMap
     *
     */
    private abstract class AbstractPrimeMapIterator<T> implements Iterator<T> {
        /**
         * Turns the key-cell index and key found by the scan into the item; a subclass reads the
         * value cell at anIndex + 1 when it needs it.
         */
        protected abstract T getItem(int anIndex, Object anObject);

        @Override
        public final boolean hasNext() {
            // nextKey holds UNDEFINED once the scan has passed slot zero; otherwise it is the key
            // that next() will return.
            return nextKey != PrimeMap.KEYS.UNDEFINED;
        }

        @Override
        public final T next() {
            if ( nextKey != PrimeMap.KEYS.UNDEFINED ) {
                // The check comes before any read. After a growth data refers to a new array, and
                // the mismatch is reported instead of reading cells at indexes from the old one.
                assertModCount();
                Object element = getItem(nextIndex, nextKey);
                toNext();
                return (T)element;
            }
            throw new NoSuchElementException();
        }

        /**
         * Removes the entry last returned by next(), with the same markers as internalRemove. The
         * scan moves towards lower indices and nextIndex is already below the removed slot, so the
         * walk is not disturbed. The iterator takes the new modCount so it stays valid, and the
         * reset previousKey makes a second remove without next() throw IllegalStateException.
         */
        @Override
        public final void remove() {
            if ( previousKey != PrimeMap.KEYS.UNDEFINED ) {
                assertModCount();
                int previousIndex0 = previousIndex + 1;
                data[previousIndex0] = KEYS.UNDEFINED;
                data[previousIndex] = KEYS.DELETED;
                -- itemCount;
                modIdentifier = ++ modCount;
                previousKey = KEYS.UNDEFINED;
                return;
            }
            throw new IllegalStateException();
        }

        /**
         * Records the current slot as the previous one, then steps nextIndex down two cells at a
         * time until it finds a key cell. Example: with data.length 10, the constructor's call
         * reads cells 8, 6, 4, 2 and 0 in turn; if none holds a key, nextKey becomes UNDEFINED and
         * hasNext is false.
         */
        private void toNext() {
            previousKey = nextKey;
            previousIndex = nextIndex;
            while ( nextIndex > 0 ) {
                nextKey = data[nextIndex -= RECORD_SIZE];
                if ( isKey(nextKey) ) {
                    return;
                }
            }
            nextKey = PrimeMap.KEYS.UNDEFINED;
        }

        private final void assertModCount() {
            if ( modIdentifier != modCount ) {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * modIdentifier is the modCount this iterator expects. nextIndex and previousIndex are
         * data indices of key cells, so they are even.
         */
        protected int modIdentifier;
        protected Object nextKey;
        protected int nextIndex;
        protected Object previousKey;
        protected int previousIndex;

        private AbstractPrimeMapIterator() {
            // Starting at data.length with nextKey UNDEFINED means the first toNext leaves
            // previousKey UNDEFINED, so remove() before next() throws, and places nextKey on the
            // highest slot that holds a key.
            modIdentifier = modCount;
            nextIndex = data.length;
            nextKey = KEYS.UNDEFINED;
            toNext();
        }
    }

    /**
     * Base of the key and entry sets. Like the value collection, it delegates size, emptiness and
     * clearing to the outer map and uses the view's own callbacks for contains and remove.
     */
    private abstract class AbstractPrimeMapSet<T> extends AbstractSet<T> implements Functional.UnaryCompare<T>, Algorithm.ForEach<T>, Modifiable {
        @Override
        public final boolean addAll(Collection<? extends T> anCollection) {
            assert anCollection != null;
            boolean status;
            if ( anCollection.isEmpty() ) {
                status = false;
            } else {
                // AbstractSet's inherited addAll calls add for each element, so results come from
                // the view's own add and its itemCount test.
                status = internalAddAll(anCollection);
            }
            return status;
        }

        @Override
        public final void clear() {
            internalClear();
        }

        @Override
        public final boolean contains(Object anObject) {
            return valueOf(this.<Boolean>getContainsOperator().unFct(anObject, PrimeMap.this));
        }

        @Override
        public final boolean containsAll(Collection<?> anCollection) {
            assert anCollection != null;
            boolean status;
            if ( anCollection.isEmpty() ) {
                status = true;
            } else if ( isEmpty() ) {
                status = false;
            } else {
                status = valueOf(Algorithm.for_each(anCollection, getContainsOperator(), PrimeMap.this));
            }
            return status;
        }

        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> getContainsOperator();

        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeMap<?, ?>> getRemoveOperator();

        protected boolean internalAddAll(Collection<? extends T> anCollection) {
            return super.addAll(anCollection);
        }

        protected boolean internalRetainAll(Collection<?> anCollection) {
            return super.retainAll(anCollection);
        }

        @Override
        public final boolean isEmpty() {
            return PrimeMap.this.isEmpty();
        }

        @Override
        public final boolean remove(Object anObject) {
            if ( isEmpty() ) {
                return false;
            }
            int oldItemCount = itemCount;
            this.<Boolean>getRemoveOperator().unFct(anObject, PrimeMap.this);
            return oldItemCount != itemCount;
        }

        @Override
        public final boolean removeAll(Collection<?> anCollection) {
            assert anCollection != null;
            if ( anCollection.isEmpty() || isEmpty() ) {
                return false;
            }
            int oldItemCount = itemCount;
            // Each element goes through the view's remove operator, and the result comes from the
            // change in itemCount.
            Algorithm.for_each(anCollection, this.<Boolean>getRemoveOperator(), PrimeMap.this);
            return oldItemCount != itemCount;
        }

        @Override
        public final boolean retainAll(Collection<?> anCollection) {
            assert anCollection != null;
            boolean status;
            if ( isEmpty() ) {
                status = false;
            } else if ( anCollection.isEmpty() ) {
                clear();
                status = true;
            } else {
                status = internalRetainAll(anCollection);
            }
            return status;
        }

        @Override
        public final int size() {
            return PrimeMap.this.size();
        }

        @Override
        public final String toString() {
            if ( isEmpty() ) {
                return STRING_EMPTY_COLLECTION;
            }
            StringBuilder oss = new StringBuilder(size() * 16);
            oss.append('[');
            String separator = STRING_FIRST_SEPARATOR;
            for ( T item : this ) {
                oss.append(separator);
                if ( item != this ) {
                    oss.append(toString(item));
                } else {
                    oss.append(STRING_THIS);
                }
                separator = STRING_SEPARATOR;
            }
            oss.append(']');
            return oss.toString();
        }

        /**
         * Gets the string representation of an item.
         *
         * @param anItem the item
         *
         * @return the string representation
         *
         */
        protected abstract String toString(T anItem);

        @Override
        public final boolean unCmp(T anItem) {
            // Functional form of contains.
            return contains(anItem);
        }
    }
}
