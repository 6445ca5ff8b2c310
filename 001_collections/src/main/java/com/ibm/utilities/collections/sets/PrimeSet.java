package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.Arrays;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.InternalPrimesImpl;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Open-addressing hash set. Each slot of data holds an element (null included), KEYS.UNDEFINED
 * (never used) or KEYS.DELETED (removed). hashCodes caches the element hash for every occupied
 * slot. A probe starts at hash mod capacity and steps by a prime picked from the hash. Capacity is
 * prime and every step is smaller, so a probe visits each slot once before it returns to its
 * start.
 */
public class PrimeSet<T> extends AbstractSet<T> implements Functional.UnaryCompare<T>, Algorithm.ForEach<T>, Cloneable,
    Serializable {
    /**
     * Always returns true, even for duplicates; internalAddAll detects a change by comparing
     * itemCount before and after.
     */
    private static final class AddCallback<T> implements Functional.UnaryOperatorFlyweight<T, Boolean, PrimeSet<T>> {
        @Override
        public Boolean unFct(T a, PrimeSet<T> aFlyweight) throws StlException {
            aFlyweight.internalAdd(a);
            return true;
        }
    }

    /**
     * Returns the membership result for each element, which containsAll turns into its answer
     * through valueOf.
     */
    private static final class ContainsCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeSet<?>> {
        @Override
        public Boolean unFct(Object a, PrimeSet<?> aFlyweight) throws StlException {
            return aFlyweight.internalContains(a);
        }
    }

    /**
     * Enum constants serve as markers because null is a legal element and would be read as an
     * occupied slot.
     */
    private enum KEYS {
        DELETED, UNDEFINED
    }


    /**
     * Walks data from the highest index down to 0. It fails fast on next() and remove() when
     * modCount has moved since creation or since its own last remove.
     */
    private final class PrimeSetIterator implements Iterator<T> {
        /**
         * Field initializers have already run here, so nextIndex is data.length and the first
         * element is prefetched.
         */
        private PrimeSetIterator() {
            toNext();
        }

        private final void assertModCount() {
            if (modIdentifier != modCount) throw new ConcurrentModificationException();
        }

        @Override
        public final boolean hasNext() {
            return nextKey != KEYS.UNDEFINED;
        }

        @Override
        public final T next() {
            if (nextKey != KEYS.UNDEFINED) {
                assertModCount();
                final T result = castObject(nextKey);
                toNext();
                return result;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public final void remove() {
            // previousKey is UNDEFINED before the first next() and right after a remove, so both
            // cases throw.
            if (previousKey != KEYS.UNDEFINED) {
                assertModCount();
                final int position = previousIndex;
                // A tombstone rather than UNDEFINED, so probe chains passing through this slot
                // stay connected.
                data[position] = KEYS.DELETED;
                itemCount--;
                // Resynchronises this iterator so it stays valid after its own removal; other
                // iterators will fail.
                modIdentifier = ++modCount;
                previousKey = KEYS.UNDEFINED;
            } else {
                throw new IllegalStateException();
            }
        }

        private final void toNext() {
            // Saves the slot just returned as previous, then scans down to the next element;
            // nextKey becomes UNDEFINED at index 0.
            for (previousKey = nextKey, previousIndex = nextIndex; nextIndex > 0;)
                if (isObject(nextKey = data[--nextIndex])) return;
            nextKey = KEYS.UNDEFINED;
        }

        private int modIdentifier = modCount;
        private int nextIndex = data.length;
        private Object nextKey = KEYS.UNDEFINED;
        private int previousIndex;
        private Object previousKey;
    }

    private static final class RemoveCallback implements Functional.UnaryOperatorFlyweight<Object, Boolean, PrimeSet<?>> {
        @Override
        public Boolean unFct(Object a, PrimeSet<?> aFlyweight) throws StlException {
            aFlyweight.internalRemove(a);
            return true;
        }
    }

    private static final <K> K castObject(Object aObject) {
        @SuppressWarnings("unchecked")
        final K result = (K) aObject;
        return result;
    }

    /**
     * Every slot must start UNDEFINED: a fresh array holds nulls, which isObject treats as
     * elements.
     */
    private static final void clear(Object aData[]) {
        Arrays.fill(aData, UNDEFINED_ARRAY);
    }

    private static final float clipLoadFactor(float aLoadFactor) {
        // Only values strictly between 0 and 1 are kept. Zero, one, negatives and NaN (all
        // comparisons false) fall back to 0.75.
        return aLoadFactor > 0 && aLoadFactor < 1.0f ? aLoadFactor : DEFAULT_LOAD_FACTOR;
    }

    private static final int getObjectHash(Object o) {
        // Null elements hash to 0, so they share slots with other zero hashes.
        return o != null ? o.hashCode() : 0;
    }

    /**
     * Null is an element here; only the two KEYS markers are not.
     */
    private static final boolean isObject(Object aValue) {
        return aValue != KEYS.UNDEFINED && aValue != KEYS.DELETED;
    }

    private static final int nextIndex(int aIndex, int aDistance, int aCapacity) {
        return signedMod(aIndex + aDistance, aCapacity);
    }

    private static final int signedMod(int aValue, int aModulus) {
        return InternalPrimesImpl.signedMod(aValue, aModulus);
    }

    /**
     * A null result means no callback ran yet, so iteration continues; it stops at the first
     * false.
     */
    private static boolean status(Boolean status) {
        return status == null || status.booleanValue();
    }

    private static final int unsignedMod(int aValue, int aModulus) {
        return InternalPrimesImpl.unsignedMod(aValue, aModulus);
    }

    /**
     * Null, which is returned when nothing was visited, is read as false.
     */
    private static final boolean valueOf(Boolean aValue) {
        return aValue != null ? aValue.booleanValue() : false;
    }

    @SuppressWarnings("rawtypes")
    private static final AddCallback ADD_CALLBACK = new AddCallback<>();
    private static final ContainsCallback CONTAINS_CALLBACK = new ContainsCallback();
    private static final String DEBUG_LOG_CLASS = PrimeSetDebug.LOG_CLASS;
    private static final Logger DEBUG_LOGGER = PrimeSetDebug.LOGGER;
    protected static final int DEFAULT_COUNT = 13;
    protected static final float DEFAULT_LOAD_FACTOR = 0.75F;

    /**
     * Read once at class load; changing the debug logger level later has no effect on the debug
     * traces.
     */
    private static final boolean IS_DEBUGGING = DEBUG_LOGGER.isLoggable(Level.FINER);

    private static final String LOG_CLASS = PrimeSet.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Smallest table size; initCapacity pairs it with two chains.
     */
    private static final int MIN_CAPACITY = 5;
    private static final int MIN_CHAIN_COUNT = 2;
    private static final int PRIMES[] = InternalPrimesImpl.getPrimes();
    private static final RemoveCallback REMOVE_CALLBACK = new RemoveCallback();
    private static final long serialVersionUID = 85L;
    private static final String STRING_EMPTY_COLLECTION = "[]";
    private static final String STRING_FIRST_SEPARATOR = "";
    private static final String STRING_SEPARATOR = ", ";
    private static final String STRING_THIS = "{$this}";
    private static final Object UNDEFINED_ARRAY[] = Arrays.create(256, KEYS.UNDEFINED);
    /**
     * Negative marker meaning the probe step is not yet computed. A direct hit on the first slot
     * never needs getChainDistance.
     */
    private static final int UNDEFINED_DISTANCE = Integer.MIN_VALUE;
    /**
     * Current capacity of the hash table.
     *
     */
    private int capacity;

    /**
     * Total number of hashcode groups.
     *
     */
    private int chainCount;

    /**
     * Array representation of the hash data stored in the hash table.
     *
     */
    private Object data[];

    /**
     * Array representing the hash code collection stored in the hash table. An index into this array is analogous to the index of an entry of
     * the same hash code.
     *
     */
    private int hashCodes[];

    /**
     * Total number of items stored in the hash table.
     *
     */
    private int itemCount;

    /**
     * Percent load factory represented as a decimal. I.e. .25 = 25 percent. A factor of 1 would be 100 pecent load.
     *
     */
    private final float loadFactor;

    /**
     * The minimum number of free entries to maintain.
     *
     */
    private int minFree;

    /**
     * To support concurrent modification.
     *
     */
    private int modCount;

    /**
     * Default configuration constructor.
     */
    public PrimeSet() {
        this(DEFAULT_COUNT);
    }

    /**
     * <p>
     * Collection containing which objects will initially occupy the hash table.
     * </p>
     * 
     * @param aObjectHashTable
     */
    public PrimeSet(Collection<? extends T> aObjectHashTable) {
        // Sized for the source count; duplicates in the source simply leave spare room.
        this(aObjectHashTable.size());
        internalAddAll(aObjectHashTable);
    }

    /**
     * Constructor which expects an initial count requirement.
     * 
     * @param aCount
     *            Initial count requirement.
     */
    public PrimeSet(int aCount) {
        this(aCount, DEFAULT_LOAD_FACTOR);
    }

    /**
     * Constructor expecting an initial count requirement as well as a desired load factory.
     * 
     * @param aCount
     *            Initial count requirement.
     * @param aLoadFactor
     *            The desired load factor.
     */

    public PrimeSet(int aCount, float aLoadFactor) {
        final boolean isLogging = IS_DEBUGGING;
        if (isLogging) {
            DEBUG_LOGGER.entering(DEBUG_LOG_CLASS, "PrimeSet(aCount, aLoadFactor)", new Object[] {aCount,
                aLoadFactor});
        }
        loadFactor = clipLoadFactor(aLoadFactor);
        // Calculate initial capacity and assert that it will
        // fit the load factor and minimum capacity requirements.
        itemCount = 0;
        // Example: the default count 13 at 0.75 gives (int)17.33 + 1 = 18, which initCapacity
        // raises to a prime.
        initCapacity((int) (aCount / loadFactor) + 1);
        if (isLogging) {
            DEBUG_LOGGER.exiting(DEBUG_LOG_CLASS, "PrimeSet(aCount, aLoadFactor)");
        }
    };

    @Override
    public final boolean add(T a) {
        return internalAdd(a);
    }

    @Override
    public final boolean addAll(Collection<? extends T> aObjectHashTable) {
        return internalAddAll(aObjectHashTable);
    }

    /**
     * Determine if the hes has met its capacity requirement making it a candidate for need of rehash.
     */
    private final void assertCapacity() {
        // Example: capacity 19 at 0.75 gives minFree 4, so the 15th item triggers growth.
        final int freeCount = capacity - itemCount;
        if (freeCount <= minFree) {
            final boolean isSourceLogging = LOGGER.isLoggable(LOG_LEVEL);
            // Keep the old entries so they can be moved into the new storage.
            final int aSourceHash[] = hashCodes;
            final Object aSourceData[] = data;

            if (isSourceLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "assertCapacity()",
                    "Rehashing because we have [{0}] items with a capacity of [{1}] and a load factor of [{2}].",
                    new Object[] {itemCount, capacity, loadFactor});
            }

            final int aStartCapacity = itemCount;
            final int maxCapacity_1 = (int) (aStartCapacity / loadFactor);
            final int maxCapacity = Math.max(aStartCapacity, maxCapacity_1);
            // The result is at least double the old capacity. Example: 15 items in 19 slots gives
            // max(20, 38) = 38, then raised to a prime.
            initCapacity(getNextCapacity(capacity, itemCount, maxCapacity));

            if (isSourceLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "assertCapacity()",
                    "Rehashing with a new capacity of [{0}], old capacity was [{1}].", new Object[] {capacity,
                        aSourceHash.length});
            }

            // Reinsertion drops DELETED slots, so growth also clears tombstones.
            rehash(aSourceHash, aSourceData);
        }
        assert itemCount < capacity;
    }

    @Override
    public final void clear() {
        internalClear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public PrimeSet<T> clone() {
        // Rebuilt through the Collection constructor. Each element passes through cloneObject, and
        // the copy uses DEFAULT_LOAD_FACTOR.
        return new PrimeSet<T>((PrimeSet<? extends T>) this);
    }

    /**
     * <p>
     * Method invoked to clone an object prior to adding it to the set. This method should be overridden by derived class. The default behavior
     * is to add the item as-is.
     * </p>
     * <p>
     * Note: If overriding this method, the clone object is expected to conform with requirements associated with Object equality (such that
     * the clone must be equal to the original).
     * </p>
     * 
     * @param aElement
     *            The item to be cloned.
     * @return The clone object.
     */
    protected T cloneObject(T aElement) {
        // Called only when an element is actually inserted, never for duplicates or during rehash.
        return aElement;
    }

    @Override
    public final boolean contains(Object aObject) {
        return internalContains(aObject);
    }

    @Override
    public final boolean containsAll(Collection<?> aObjectHashTable) {
        assert aObjectHashTable != null;
        boolean result;
        // An empty argument is contained in any set. A non-empty argument cannot be contained in
        // an empty one.
        if (aObjectHashTable.isEmpty()) {
            result = true;
        } else if (isEmpty()) {
            result = false;
        } else {
            result =
                valueOf(Algorithm.for_each(aObjectHashTable, getContainsOperator(), this));
        }
        return result;
    };

    @Override
    public final boolean equals(Object aObject) {
        if (aObject == this) {
            return true;
        } else if (aObject instanceof java.util.Set) {
            final java.util.Set<?> aSet = (java.util.Set<?>) aObject;
            if (isEmpty() && aSet.isEmpty()) {
                return true;
            } else if (itemCount == aSet.size()) {
                return internalEquals(aSet);
            }
        }
        return false;
    }

    @Override
    public final Boolean forEach(Functional.UnaryOperator<? super T, ? extends Boolean> aUnaryOperation) throws StlException {
        return internalForEach(aUnaryOperation);
    }

    @Override
    public final <P> Boolean forEach(Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> aUnaryOperation,
        P aFlyweight) throws StlException {
        return internalForEach(aUnaryOperation, aFlyweight);
    }

    @SuppressWarnings("unchecked")
    private final AddCallback<T> getAddCallback() {
        return ADD_CALLBACK;
    }

    /**
     * Get the chain distance for a hash code. This is equivalent to the chain group number.
     * 
     * @param aHashCode
     *            The hascode that we must find the chain group for.
     * @return The chain distance associated with the hashcode.
     */
    private final int getChainDistance(int aHashCode) {
        // The step is a table prime chosen by hash mod chainCount. Equal hashes always follow the
        // same chain.
        return PRIMES[unsignedMod(aHashCode, chainCount)];

    }

    private final ContainsCallback getContainsOperator() {
        return CONTAINS_CALLBACK;
    }

    private final int getIndex(int aHashCode) {
        // Initial slot, in the range 0 to capacity - 1.
        return unsignedMod(aHashCode, capacity);
    }

    /**
     * <p>
     * This method is invoked to auto-adjust the hash table capacity when rehashing is required.
     * </p>
     * <p>
     * A number of options make be implemented by overriding this method, including performance/memory optimization which is determined through
     * the applicative manner in which items are added or removed.
     * </p>
     * 
     * @param aCapacity
     *            The current capacity.
     * @param aItemCount
     *            The current number of hash items.
     * @param aMaxCapacity
     *            The current maximum possible requirement for capacity.
     * @return The maximum possible requirement for capacity.
     */
    protected int getNextCapacity(int aCapacity, int aItemCount, int aMaxCapacity) {
        // Twice the size + 1 can be very large.
        // Doubling the size should be ok, as long as we have plenty of prime numbers.
        return Math.max(aMaxCapacity, aCapacity << 1);
    }

    private final RemoveCallback getRemoveOperator() {
        return REMOVE_CALLBACK;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        int hash = 0;
        if (itemCount > 0) {
            for (int i = data.length - 1; i >= 0; i--) {
                final Object aCell = data[i];
                if (isObject(aCell)) {
                    hash += hashCodes[i];
                }
            }
        }
        return hash;
    }

    /**
     * Sets a prime capacity, a prime chain count whose largest step stays below it, and minFree.
     * It replaces both arrays, so callers must hold the old ones if they need the contents.
     * Example: capacity 19 at 0.75 gives minFree (int)4.75 = 4.
     */
    private final void initCapacity(int aCapacity) {
        if (aCapacity <= MIN_CAPACITY) {
            capacity = MIN_CAPACITY;
            chainCount = MIN_CHAIN_COUNT;
        } else if (aCapacity > InternalPrimesImpl.MAX_PRIME) {
            capacity = Algorithm.next_prime(aCapacity - 1);
            chainCount = PRIMES.length;
        } else {
            // Get the closest matching prime number index for the capacity requirement.
            int primeIndex = InternalPrimesImpl.binarySearch(aCapacity);
            // If insertion index was returned stip it off.
            if (primeIndex < 0) {
                // A negative search result encodes the insertion point; this recovers the index of
                // the first prime not below aCapacity.
                primeIndex = -primeIndex - 1;
            }
            // Guarantees chainCount = primeIndex - 1 is at least 2.
            assert primeIndex > 2;
            // Set the capacity based on the closest matching prime number.
            capacity = PRIMES[primeIndex];
            // Set the chain count based on the quantity of prime numbers less than the capacity.
            chainCount = primeIndex - 1;
        }
        assert chainCount >= MIN_CHAIN_COUNT;
        // Find the insertion index for the minimum hash distance required. If insertion index has been
        // returned we must strip off the value.
        final int chainArrayIndex = InternalPrimesImpl.binarySearch(chainCount);
        // When chainCount is not itself in the table, -chainArrayIndex - 2 selects the table prime
        // just below it.
        if (chainArrayIndex < 0) {
            // Assign a hashGroup which will keep us within the realm of prime numbers.
            // The result will be that our final hash group will be less than the initial hash group requirement.
            // Note: The prime table conversion position of the chainArrayIndex is two spots. When we strip off
            // the insertion index failure we are off by one. Translate and strip off one
            // more time to get the correct hashGroup count.
            chainCount = PRIMES[-chainArrayIndex - 2];
            // We must have a chainCount less than our capacity which also happens to be a prime number.
        }
        // The largest possible step must stay below the prime capacity, so every step is coprime
        // with it and a probe can cover the whole table.
        assert PRIMES[chainCount - 1] < capacity;
        // Determine the minimum free required based on the load factory.
        // A minimum free of zero would indicate that the hes has met its capacity
        // requirements and the hashtable should be initialized to a higher capacity.
        minFree = (int) (capacity * (1 - loadFactor));
        // Check the current minimum free bracket.
        if (minFree < 0) {
            minFree = 0;
        } else if (minFree >= capacity) {
            // If the load factor is set to zero we would have a minimum free
            // equal to our capacity. This would mean our hes would have to
            // be rehashed each time an item is added to the hes. This is
            // highly unlikely, but a possibility that must be checked.
            minFree = capacity - 1;
        }
        // Set storage for cache hash codes.
        hashCodes = new int[capacity];
        // Set storage for processed hash codes.
        data = new Object[capacity];
        // Initialize each entry of the collection with the Undefined
        // object. An Undefined object lets us know that the hash
        // group has no more items to process.
        clear(data);
    }

    /**
     * Returns true only when a new element is stored. It stops at the first UNDEFINED slot or at
     * an equal element; otherwise it goes round once and reuses a tombstone.
     */
    private final boolean internalAdd(T a) {
        // Holds because every insertion ends with assertCapacity.
        assert itemCount < capacity;
        // Assign the cached hash code based on the object added.
        final int aHashCode = objectHashCode(a);

        // Assign the original working index based on the object hashcode.
        final int originalIndex = getIndex(aHashCode);
        int aWorkingIndex = originalIndex;
        // Set that there was not a successful update of the collection.
        boolean aElementModified = false;

        /*
         * The distance and the deleted index are undefined until they are needed.
         */
        int aWorkingDistance = UNDEFINED_DISTANCE;
        // Each DELETED slot passed overwrites this index, so the element lands in the last
        // tombstone seen before the free slot.
        int aFirstDeletedIndex = UNDEFINED_DISTANCE;

        /*
         * Have not completed one complete revolution.
         */
        do {
            final Object aTempObject = data[aWorkingIndex];
            if (aTempObject == KEYS.UNDEFINED) {
                /*
                 * The working index is free and unoccupied.
                 */
                aElementModified = true;
                // Reusing a tombstone keeps the element earlier on its chain, so later lookups
                // reach it sooner.
                if (aFirstDeletedIndex < 0) {
                    // Assign the object to the working index in the table.
                    hashCodes[aWorkingIndex] = aHashCode;
                    data[aWorkingIndex] = cloneObject(a);
                } else {
                    // Assign the object to the first previously deleted index in the collection.
                    hashCodes[aFirstDeletedIndex] = aHashCode;
                    data[aFirstDeletedIndex] = cloneObject(a);
                }
                // Increment the number of items currently in the hes.
                itemCount++;
                // Assert on the hes that the itemCount is still under capacity.
                assertCapacity();
                // Break out of the search for an open spot in the cell.
                break;
            } else if (aTempObject == KEYS.DELETED) {
                // Assign the current working index to the first deleted index.
                // This index can be used to save the object to in case we don't
                // find an exact match following the same hash chain.
                aFirstDeletedIndex = aWorkingIndex;
                // If the hash group has not yet been set, then set it.
                if (aWorkingDistance < 0) {
                    // Computed only after the first collision.
                    aWorkingDistance = getChainDistance(aHashCode);
                }
                // Translate to the next distance.
                aWorkingIndex = nextIndex(aWorkingIndex, aWorkingDistance, capacity);
                // Note: Continue looking for an exact match. The deleted index will only be used as
                // a last resort.
            } else {
                /*
                 * A legitimate entry is occupying the current index, Lets take a look at the hashcodes, if they match then check for object
                 * equality. Otherwise we must continue to search based on the hash distance found.
                 */
                if ((hashCodes[aWorkingIndex] == aHashCode) && objectEquals(aTempObject, a)) {
                    /*
                     * Found an object in the hes which is the same as the one we are trying to add. It also has the same hashcode.
                     */
                    aElementModified = false;
                    // Break out of the search for an open spot in the cell.
                    break;
                }
                // If the hash group has not yet been set, then set it.
                if (aWorkingDistance < 0) {
                    aWorkingDistance = getChainDistance(aHashCode);
                }
                // Translate to the next distance.
                aWorkingIndex = nextIndex(aWorkingIndex, aWorkingDistance, capacity);
            }
        } while (aWorkingIndex != originalIndex);
        /*
         * A complete revolution found neither a free entry nor an equal object. Reuse the deleted index that was found.
         */
        if ((aWorkingIndex == originalIndex) && (aFirstDeletedIndex >= 0)) {
            // Reached only after a full revolution. A break at originalIndex can happen only on
            // the first probe, before any tombstone has been seen.
            aElementModified = true;
            hashCodes[aFirstDeletedIndex] = aHashCode;
            data[aFirstDeletedIndex] = cloneObject(a);
            itemCount++;
            assertCapacity();
        }
        // Note: No need to assert the capacity again. The capacity is only increased when a unique
        // item is added.
        if (aElementModified) modCount++;
        // Growth happens inside the insert branches, right after itemCount rises.
        assert itemCount < capacity;
        // Return whether the hes was updated.
        return aElementModified;
    }

    /**
     * Returns true when at least one element was new, judged by the change in itemCount.
     */
    private final boolean internalAddAll(Collection<? extends T> aObjectHashTable) {
        assert aObjectHashTable != null;
        final boolean modified;
        if (aObjectHashTable.isEmpty()) {
            modified = false;
        } else {
            final int aItemCount = itemCount;
            Algorithm.for_each(aObjectHashTable, getAddCallback(), this);
            modified = aItemCount != itemCount;
        }
        return modified;
    }

    private final void internalClear() {
        // Capacity and chain layout are kept; only the slots are reset.
        clear(data);
        // Have no more entries in the hashtable.
        itemCount = 0;
        // Up our modification count.
        modCount++;
    }

    /**
     * Stops at the first UNDEFINED slot or after one full revolution; DELETED slots are skipped,
     * not treated as ends.
     */
    private final boolean internalContains(Object aObject) {
        // Retrieve the hash code associated with the object.
        final int aHashCode = objectHashCode(aObject);
        // Determine the index based on hash distance/code & index.
        final int originalIndex = getIndex(aHashCode);
        // Assign our global index based on the minimum hash distance.
        int aWorkingIndex = originalIndex;
        // Set the default hash distance.
        int aWorkingDistance = -1;
        // Have not completed one complete revolution.
        do {
            final Object aTempObject = data[aWorkingIndex];
            if (aTempObject == KEYS.UNDEFINED) {
                // The working index is free and unoccupied.
                // Can break from here because the hes always fills in entries from the
                // first unused starting with the original index.
                return false;
            } else if (aTempObject != KEYS.DELETED) {
                // A legitimate entry is occupying the current index
                // Lets take a look at the hashcodes, if they match then
                // check for object equality.
                if ((hashCodes[aWorkingIndex] == aHashCode) && objectEquals(aTempObject, aObject)) {
                    // Found an object in the hes which is the same as the one we are looking for.
                    // It also has the same hashcode.
                    return true;
                }
            }
            // If the hash group has not yet been set, then set it.
            if (aWorkingDistance < 0) {
                aWorkingDistance = getChainDistance(aHashCode);
            }
            aWorkingIndex = nextIndex(aWorkingIndex, aWorkingDistance, capacity);
        } while (aWorkingIndex != originalIndex);
        return false;
    }

    /**
     * Callers have already matched sizes, so one-way inclusion is enough.
     */
    private final boolean internalEquals(java.util.Set<?> aSet) {
        for (int i = data.length - 1; i >= 0; i--) {
            final Object aObject = data[i];
            if (isObject(aObject) && !aSet.contains(aObject)) {
                return false;
            }
        }
        return true;
    }

    private final Boolean internalForEach(Functional.UnaryOperator<? super T, ? extends Boolean> aUnaryOperation) throws StlException {
        assert aUnaryOperation != null;
        Boolean aResult = null;
        if (itemCount > 0) {
            // Callback order follows slot order from high to low, not insertion order.
            for (int i = data.length - 1; i >= 0 && status(aResult); i--) {
                final Object o = data[i];
                if (isObject(o)) {
                    aResult = aUnaryOperation.unFct(castObject(o));
                }
            }
        }
        return aResult;
    }

    private final <P> Boolean internalForEach(
        Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> aUnaryOperation, P aFlyweight) throws StlException {
        assert aUnaryOperation != null;
        Boolean aResult = null;
        if (itemCount > 0) {
            for (int i = data.length - 1; i >= 0 && status(aResult); i--) {
                final Object o = data[i];
                if (isObject(o)) {
                    aResult = aUnaryOperation.unFct(castObject(o), aFlyweight);
                }
            }
        }
        return aResult;
    }

    /**
     * Marks the slot DELETED rather than UNDEFINED, so elements further along the same chain
     * remain reachable. The cached hash is left, and it is only read for occupied slots.
     */
    private final boolean internalRemove(Object aObject) {
        // Assume object will not be removed from the collection.
        boolean modified = false;
        // Get the hashcode for the object.
        final int aHashCode = objectHashCode(aObject);
        // Get the overall return index for the hashcode.
        final int originalIndex = getIndex(aHashCode);
        // Set the working index to be what the return index was.
        int aIterations = originalIndex;
        // Set the working distance for later if searching is required.
        int aWorkingDistance = Integer.MIN_VALUE;
        while (true) {
            // Retrieve the object at the current index which was created from the object hashcode.
            final Object aTempObject = data[aIterations];
            // Determine if current retrieved object is the Undefined. If so we know we
            // have not found the object to remove.
            if (aTempObject == KEYS.UNDEFINED) {
                break;
            } else if (aTempObject != KEYS.DELETED) {
                // Check the retrieved objects hashcode and equality. If they do not match we
                // continue with the next location of the chain.
                if ((hashCodes[aIterations] == aHashCode) && objectEquals(aTempObject, aObject)) {
                    data[aIterations] = KEYS.DELETED;
                    itemCount--;
                    modCount++;
                    modified = true;
                    break;
                }
            }
            // Determine the working distance only once and only when required.
            if (aWorkingDistance < 0) {
                aWorkingDistance = getChainDistance(aHashCode);
            }
            // Translate the index in order to check next hash matching location.
            aIterations = nextIndex(aIterations, aWorkingDistance, capacity);
            // Make sure that we have not went through a full revolution.
            if (aIterations == originalIndex) {
                // A full revolution without an UNDEFINED slot means the element is absent.
                break;
            }
        }
        return modified;
    }

    private final boolean internalRetainAll(Collection<?> aObjectHashTable) {
        // AbstractCollection.retainAll removes through PrimeSetIterator.remove.
        return super.retainAll(aObjectHashTable);
    }

    /*
     * (non-Javadoc)
     * @see java.util.AbstractCollection#isEmpty()
     */
    @Override
    public final boolean isEmpty() {
        return itemCount == 0;
    }

    /*
     * (non-Javadoc)
     * @see java.util.AbstractCollection#iterator()
     */
    @Override
    public Iterator<T> iterator() {
        return new PrimeSetIterator();
    }

    /**
     * <p>
     * The default implementation for equal (by Object.equals method), can be overridden in derivatives.
     * </p>
     * <p>
     * To support predicate-set, it is required to override this method instead of comparing object equals. However, predicate switching is the
     * up to the container implementation, and especially since the hash-table is not rehashed on predicate change, it is preferable to extend
     * the set instead than changing predicate on the fly.
     * </p>
     * 
     * @param el1
     *            - first object
     * @param el2
     *            - second object
     * @return <b>true</b> if the two object are equal(el1.Object.equals(el2))
     */
    protected boolean objectEquals(Object el1, Object el2) {
        return Algorithm.equal(el1, el2);
    }

    /**
     * <p>
     * Return the hash-code for the object. Default implementation returns the Object hashCode method.
     * </p>
     * <p>
     * To support predicate-set, it is required to override this method. However, predicate switching is the up to the container
     * implementation, and especially since the hash-table is not rehashed on predicate change, it is preferable to extend the set instead than
     * changing predicate on the fly.
     * </p>
     * 
     * @param aObject
     *            - The object to get its hash-code
     * @return The object hash code, zero is returned if aObject is null.
     */
    protected int objectHashCode(Object aObject) {
        return getObjectHash(aObject);
    }

    /**
     * <p>
     * Intended to convert the object to string called by toString method implementation. Default is by the "String.valueOf".
     * </p>
     * <p>
     * Note: derivatives should override this method to control how objects are represented.
     * </p>
     * 
     * @param el
     *            - the element to convert to string, may be null.
     * @return The string representation of the object
     * @see String#valueOf(Object)
     */
    protected String objectToString(Object el) {
        return String.valueOf(el);
    }

    /**
     * Method is invoked when during rehash process - after new capacity and all lengths have been calculated, but before the first entry is
     * being enumarated for adding into the new hes!
     * 
     * @param aSourceHash
     *            - The old hash codes
     * @param aSourceData
     *            - The old data
     */
    protected void onRehash(int aSourceHash[], Object aSourceData[]) {

    }

    /**
     * Rebuilds at the current capacity, which discards accumulated DELETED slots and shortens
     * probe chains.
     */
    public final void rehash() {
        final boolean isLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (isLogging) LOGGER.entering(LOG_CLASS, "rehash()");
        // Assign the old hash code and hash value entries to local variables.
        final int aSourceHash[] = hashCodes;
        final Object aSourceData[] = data;
        if (isLogging) {
            LOGGER.logp(LOG_LEVEL, LOG_CLASS, "rehash()",
                "Rehashing because we have [{0}] items with a capacity of [{1}] and a load factor of [{2}].",
                new Object[] {itemCount, capacity, loadFactor});
        }
        initCapacity(capacity);
        if (isLogging) {
            LOGGER.logp(LOG_LEVEL, LOG_CLASS, "rehash()",
                "Rehashing with a new capacity of [{0}], old capacity was [{1}].", new Object[] {capacity,
                    aSourceHash.length});
        }

        rehash(aSourceHash, aSourceData);
        assert itemCount < capacity;
        if (isLogging) LOGGER.exiting(LOG_CLASS, "rehash()");

    }

    /**
     * Method responsible for rehashing/optimizing the hashtable.
     * 
     * @param aSourceHash
     *            The source int hash array.
     * @param aSourceData
     *            The source object array.
     */
    private final void rehash(int[] aSourceHash, Object[] aSourceData) {
        final boolean isLogging = IS_DEBUGGING;
        if (isLogging) {
            DEBUG_LOGGER.entering(DEBUG_LOG_CLASS, "rehash(aSourceHash, aSourceData)");
        }

        // At this point the new arrays are sized and entirely UNDEFINED.
        onRehash(aSourceHash, aSourceData);

        // Iterate through the source collection in order to repopulate the new hes.
        for (int i = aSourceData.length - 1; i >= 0; i--) {

            // Elements move by reference with their cached hashes: no cloneObject or
            // objectHashCode calls, and tombstones are dropped.
            final Object aSourceDataItem = aSourceData[i];
            // Only process the item if it is an object.
            if (isObject(aSourceDataItem)) {
                // Grab a local reference for future processing of the source hash.
                final int aWorkingHash = aSourceHash[i];

                // Find the initial insertion index based on the hash code.
                final int aInsertIndex = getIndex(aWorkingHash);
                // The start index is recomputed because capacity and chainCount may have changed.
                final int originalIndex = aInsertIndex;
                int aWorkingIndex = aInsertIndex;
                int aWorkingDistance = -1;
                while (true) {
                    // Determine if the current index is undefined/open for insertion.
                    if (data[aWorkingIndex] == KEYS.UNDEFINED) {
                        // Save the local working hash value in the hash code entries.
                        hashCodes[aWorkingIndex] = aWorkingHash;
                        // Save the object to its new location in the hes.
                        data[aWorkingIndex] = aSourceDataItem;
                        // At this point we should have saved the object to the hes
                        // and can continue processing the source collection with the next item.
                        break;
                    }
                    // If the hash group has not yet been set, then set it.
                    if (aWorkingDistance < 0) {
                        aWorkingDistance = getChainDistance(aWorkingHash);
                    }
                    // If the insertion location still appears occupied, translate
                    // to the next hash group location.
                    aWorkingIndex = nextIndex(aWorkingIndex, aWorkingDistance, capacity);
                    // Determine if we have completed a full revolution.
                    if (aWorkingIndex == originalIndex) {
                        // Break from searching for an open spot.
                        // Note: This section code should never be reached... as it would mean
                        // all of our processed items have no open slots. The algorithm should
                        // overflow before this section is reached. I'm just putting this here
                        // for double protection.
                        break;
                    }
                }
            }
            // Note: There is no need to recalculate the hash codes.
        }

        if (isLogging) {
            DEBUG_LOGGER.exiting(DEBUG_LOG_CLASS, "rehash(aSourceHash, aSourceData)");
        }
    };

    @Override
    public final boolean remove(Object aObject) {
        return internalRemove(aObject);
    }

    @Override
    public final boolean removeAll(Collection<?> aObjectHashTable) {
        assert aObjectHashTable != null;
        final boolean modified;
        if (aObjectHashTable.isEmpty() || isEmpty()) {
            modified = false;
        } else {
            final int aCount = itemCount;
            Algorithm.for_each(aObjectHashTable, getRemoveOperator(), this);
            modified = aCount != itemCount;
        }
        return modified;

    }

    @Override
    public final boolean retainAll(Collection<?> aObjectHashTable) {
        assert aObjectHashTable != null;
        boolean modified;
        if (isEmpty()) {
            // Nothing can be removed from an empty set.
            modified = false;
        } else if (aObjectHashTable.isEmpty()) {
            // If the specified collection is empty, then we must clear the hes.
            clear();
            modified = true;
        } else {
            modified = internalRetainAll(aObjectHashTable);
        }
        return modified;
    }

    /*
     * (non-Javadoc)
     * @see java.util.AbstractCollection#size()
     */
    @Override
    public final int size() {
        return itemCount;
    }

    /*
     * (non-Javadoc)
     * @see java.util.AbstractCollection#toString()
     */
    @Override
    public final String toString() {
        // Iterates from the highest slot down; the element order is not insertion order.
        if (isEmpty()) return STRING_EMPTY_COLLECTION;
        StringBuilder builder = new StringBuilder(size() * 16);
        builder.append('[');
        String sep = STRING_FIRST_SEPARATOR;
        for (Object o : this) {
            builder.append(sep);
            if (o != this) builder.append(objectToString(o));
            else builder.append(STRING_THIS); // avoid stack-overflow when using recursive collections
            sep = STRING_SEPARATOR;
        }
        builder.append(']');
        return builder.toString();
    }

    @Override
    public final boolean unCmp(T a) {
        return internalContains(a);
    }
}
