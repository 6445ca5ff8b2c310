/*
 * Keeps a map as a single Object array of key/value records, held in ascending keyCompare order,
 * so lookups, inserts and removals find a key by binary search through Algorithm, with this object
 * serving as both the sortable sequence and the comparator. Inserts and removals shift the tail of
 * the array with arrayCopy, and resize grows the array through getNextCapacity when it is full.
 * The key set, entry set and value collection are lazily created inner views over the same array
 * and itemCount. Their iterators walk records from last to first and compare snapshots of
 * keyModCount and valueModCount to detect concurrent changes. Bulk operations pass static
 * flyweight callbacks to Algorithm.for_each, with the map as the environment, and subclasses
 * supply keyCompare and clone plus optional clone, hash, equality and toString hooks.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Arrays;
import com.ibm.utilities.collections.Modifiable;
import com.ibm.utilities.collections.iterators.EmptyIterator;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * An implementation of the Map interface using a simple array.
 * 
 */
public abstract class ArrayMap<K, V>
	implements Map<K, V>,
	           Algorithm.Sortable<K>,
	           MapAccessor<V>, 
	           Functional.UnaryOperator<K, V>,
               Functional.UnaryCompare<K>,
               Functional.BinaryCompare<K, V>,
	           Comparator<K>,
			   Iterable<Map.Entry<K, V>>,
			   Algorithm.ForEach<Map.Entry<K, V>>,
	           Modifiable,
               Cloneable,
	           Serializable {

    /**
     * Appends a cloned key and value at the end of the array with no search, so the array stays
     * sorted only if entries arrive in ascending key order and none of their keys is already
     * present. It is a static flyweight that receives the map as its environment, so a single
     * instance serves every map.
     */
    private final static class AddCallback<K, V> 
        implements Functional.UnaryOperatorFlyweight<Map.Entry<? extends K,? extends V>, Boolean, ArrayMap<K, V>> {
        
        public Boolean unFct ( final Entry<? extends K, ? extends V> item
                             , final ArrayMap<K, V> arrayMap
                             ) throws StlException {
            arrayMap.internalAdd(arrayMap.keyClone(item.getKey()), arrayMap.valueClone(item.getValue()));
            return Boolean.TRUE;
        }
        
    }
    
    /**
     * Base of the value collection; size and emptiness read the enclosing map's itemCount
     * directly, and contains and removal delegate to the flyweight operator the subclass supplies,
     * applied with the enclosing map as environment.
     */
    private abstract class AbstractArrayMapCollection<T>
        extends AbstractCollection<T>
        implements Modifiable, 
                   Functional.UnaryCompare<T>  {
        
        public final void clear() {
            // Clears the whole enclosing map, not just this view.
            internalClear();
        }
        
        public final boolean contains(final Object object) {
            // valueOf reads a null operator result as false.
            return valueOf(getContainsOperator().unFct(object, ArrayMap.this));
        }
       
        public final boolean containsAll(final Collection<?> c) {
            assert c != null;
            
            // An empty argument is always contained and an empty view contains nothing; otherwise
            // the answer is whatever Algorithm.for_each returns for the contains operator, with
            // null read as false.
            return c.isEmpty() ? true 
                               : isEmpty() ? false
                                           : valueOf(Algorithm.for_each( c, getContainsOperator(), ArrayMap.this));
        }

        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> getContainsOperator();
        
        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> getRemoveOperator();
        
        protected boolean internalRetainAll(final Collection<?> otherCollection) {
            // AbstractCollection.retainAll walks this view's iterator and calls its remove for
            // each element the argument does not contain, so removal goes through
            // AbstractArrayMapIterator.remove.
            return super.retainAll(otherCollection);
        }
        
        public final boolean isEmpty() {
            return itemCount == 0;
        }
        
        public final boolean remove(final Object object) {
            if (isEmpty()) return false;
            // Removes a single matching element through the iterator, leaving other equal ones.
            final Iterator<T> iterator = iterator();
            while (iterator.hasNext()) {
                // Because the iterators run from the highest key down, the match removed is the
                // one in the highest-keyed record holding that value.
                if (valueEquals(iterator.next(), object)) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }

        public final boolean removeAll(final Collection<?> c) {
            assert c != null;
            
            if (c.isEmpty() || isEmpty()) return false;
            // The remove operators return TRUE whether or not they removed anything, so success is
            // judged by the change in itemCount; for values, one argument element can remove
            // several records.
            final int originalCount = itemCount;
            Algorithm.for_each(c, getRemoveOperator(), ArrayMap.this);
            return originalCount != itemCount;
        }
        
        public final boolean retainAll(final Collection<?> otherCollection) {
            assert otherCollection != null;
            
            if (isEmpty()) return false;
            // An empty argument retains nothing, so the whole map is cleared and true is returned
            // without iterating.
            if (otherCollection.isEmpty()) {
                clear();
                return true;
            }
            return internalRetainAll(otherCollection);
        }
        
        public final int size() {
            return itemCount;
        }
        
        public final String toString() {
            // Elements print from the highest key to the lowest because the iterator runs backward
            // through the array.
            if (isEmpty()) return STRING_EMPTY_COLLECTION;
            final StringBuilder buffer = new StringBuilder(size() * 16);
            buffer.append('[');
            String separator = STRING_FIRST_SEPARATOR;
            for (T item : this) {
                buffer.append(separator);
                // STRING_THIS stands in for an element that is this view itself, avoiding endless
                // recursion.
                buffer.append(item != this ? toString(item) : STRING_THIS);
                separator = STRING_SEPARATOR;
            }
            buffer.append(']');
            return buffer.toString();
        }
        
        protected abstract String toString(final T item);
        
        public final boolean unCmp(final T item) {
            return contains(item);
        }
        
    }
    
    /**
     * Cursor over record positions that moves downward; nextIndex is the array index of the key
     * slot to return next, and previousIndex is that of the last returned record, or
     * Integer.MIN_VALUE when there is nothing to remove.
     */
    private abstract class AbstractArrayMapIterator<T>
        implements Iterator<T> {
        
        protected int nextIndex;
        
        protected int previousIndex;
        
        private AbstractArrayMapIterator() {
            // With itemCount 3, nextIndex starts at 6 and toNext moves it to 4, the key slot of
            // the last record; previousIndex is then reset so that remove before the first next
            // throws.
            this.nextIndex = itemCount << 1;
            toNext();
            previousIndex = Integer.MIN_VALUE;
        }
        
        /**
         * Subclasses compare their snapshot of whichever mod counters matter to the values they
         * return.
         */
        protected abstract void assertModCount();
        
        protected abstract T getItem(final int index);
        
        public final boolean hasNext() {
            // After record 0 at index 0 is returned, nextIndex becomes -2 and iteration ends.
            return nextIndex >= 0;
        }
        
        @SuppressWarnings("unchecked")
        public final T next() {
            if (nextIndex >= 0) {
                // Checked before reading, so a stale iterator throws instead of returning shifted
                // data.
                assertModCount();
                
                final T item = getItem(nextIndex);
                toNext();
                return item;
            }
            throw new NoSuchElementException();
        }

        public final void remove() {
            // A negative previousIndex means next has not been called since creation or since the
            // last remove.
            if ((previousIndex < 0) || (itemCount <= 0)) {
                throw new IllegalStateException("Removing item for map of size " + itemCount);
            }
            
            assertModCount();
            
            // Shrinks the count first so endIndex marks the old end less one record; with
            // itemCount 3 and record 1 removed (previousIndex 2), itemCount becomes 2, endIndex 4,
            // and data[4..5] move down to data[2..3].
            --itemCount;
            final int endIndex = itemCount << 1;
            // Only records above the removed one move, and the iterator has already visited those,
            // so nextIndex still points at the right record.
            if (endIndex > previousIndex) {
                arrayCopy( data, previousIndex + RECORD_SIZE
                         , data, previousIndex
                         , endIndex - previousIndex 
                         );
            }
            
            // Both counters rise so every other live iterator fails, then
            // updateModCountIndentifier resynchronises this one so it can continue.
            ++keyModCount;
            ++valueModCount;
            updateModCountIndentifier();
            previousIndex = Integer.MIN_VALUE;
        }

        private final void toNext() {
            // previousIndex takes the position just returned so remove knows which record to
            // delete.
            previousIndex = nextIndex;
            nextIndex -= RECORD_SIZE;
        }
        
        protected abstract void updateModCountIndentifier();
        
    }

    /**
     * Base of the key and entry sets, with the same view rules as the value collection plus addAll
     * and forEach routed to the map's internal walkers.
     */
    private abstract class AbstractArrayMapSet<T>
        extends AbstractSet<T>
        implements Functional.UnaryCompare<T>,
                   Algorithm.ForEach<T>,
                   Modifiable {
        
        public final boolean addAll(final Collection<? extends T> c) {
            assert c != null;
            // An empty argument adds nothing; otherwise AbstractCollection.addAll calls add for
            // each element and reports whether any call returned true.
            return c.isEmpty() ? false 
                               : internalAddAll(c);
        }
        
        public final void clear() {
            internalClear();
        }
        
        public final boolean contains(final Object object) {
            return valueOf(getContainsOperator().unFct(object, ArrayMap.this));
        }
       
        public final boolean containsAll(final Collection<?> c) {
            assert c != null;
            
            return c.isEmpty() ? true 
                               : isEmpty() ? false
                                           : valueOf(Algorithm.for_each( c, getContainsOperator(), ArrayMap.this));
        }
        
        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> getContainsOperator();
        
        protected abstract Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> getRemoveOperator();
        
        protected boolean internalAddAll(final Collection<? extends T> collection) {
            // AbstractCollection.addAll loops over the argument and calls this set's add.
            return super.addAll(collection);
        }
        
        protected boolean internalRetainAll(final Collection<?> otherCollection) {
            return super.retainAll(otherCollection);
        }
        
        public final boolean isEmpty() {
            return itemCount == 0;
        }
        
        public final boolean remove(final Object object) {
            if (isEmpty()) return false;
            // The remove operator returns TRUE in all cases, so success is read from itemCount;
            // the entry set removes only when the stored value also matches.
            final int originalCount = ArrayMap.this.itemCount;
            getRemoveOperator().unFct(object, ArrayMap.this);
            return originalCount != ArrayMap.this.itemCount;
        }

        public final boolean removeAll(final Collection<?> c) {
            assert c != null;
            
            if (c.isEmpty() || isEmpty()) return false;
            final int originalCount = itemCount;
            // As with the value collection, the result comes from itemCount changing, not from the
            // operator results.
            Algorithm.for_each(c, getRemoveOperator(), ArrayMap.this);
            return originalCount != itemCount;
        }
        
        public final boolean retainAll(final Collection<?> otherCollection) {
            assert otherCollection != null;
            
            if (isEmpty()) return false;
            // An empty argument clears the entire map and reports a change.
            if (otherCollection.isEmpty()) {
                clear();
                return true;
            }
            return internalRetainAll(otherCollection);
        }
        
        public final int size() {
            return itemCount;
        }
        
        public final String toString() {
            if (isEmpty()) return STRING_EMPTY_COLLECTION;
            
            final StringBuilder buffer = new StringBuilder(size() * 16);
            buffer.append('[');
            String separator = STRING_FIRST_SEPARATOR;
            for (T item : this) {
                buffer.append(separator);
                // STRING_THIS replaces an element that is this set itself, preventing recursion.
                buffer.append(item != this ? toString(item) : STRING_THIS);
                separator = STRING_SEPARATOR;
            }
            buffer.append(']');
            return buffer.toString();
        }
        
        protected abstract String toString(final T item);
        
        public final boolean unCmp(final T item) {
            return contains(item);
        }
        
    }
    
    /**
     * Entry view of the records; additions go through internalPut, so an existing key gets its
     * value replaced instead of gaining a second record.
     */
    private final class ArrayMapEntrySet
        extends AbstractArrayMapSet<Map.Entry<K, V>> {

        public final boolean add(final Map.Entry<K, V> entry) {
            assert entry != null;
            
            final int originalCount = itemCount;
            final V value = entry.getValue();
            // Unlike put, the value here is stored without valueClone; internalPut clones the key
            // only if it inserts a new record.
            final Object originalValue = internalPut(entry.getKey(), value);
            // True when a record was inserted or the stored value changed; with map {a=1}, adding
            // (a,1) returns false and adding (a,2) returns true.
            return originalCount != itemCount || !valueEquals(originalValue, value);
        }
        
        public final Boolean forEach(final Functional.UnaryOperator<? super Entry<K, V>, ? extends Boolean> operator) throws StlException {
            // The operator receives a reusable PairImpl, visited from the highest key down.
            return internalForEachEntry(operator);
        }

        public final <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super Entry<K, V>, ? extends Boolean, ? super P> operator, final P environment) 
            throws StlException {
            return internalForEachEntry(operator, environment);
        }

        protected final ContainsEntryCallback getContainsOperator() {
            return CONTAINS_ENTRY;
        }
        
        protected final RemoveEntryCallback getRemoveOperator() {
            return REMOVE_ENTRY;
        }
        
        public final Iterator<Entry<K, V>> iterator() {
            return entryIterator();
        }
        
        public final Object[] toArray() {
            // Delegates so the copying into separate entries also applies here.
            return toArray(new Object[0]);
        }

        public final <T> T[] toArray(final T[] array) {
            // The iterator hands out one shared entry, so each entry is copied first.
            final Collection<Map.Entry<K, V>> copies = new java.util.ArrayList<Map.Entry<K, V>>(size());
            for (final Map.Entry<K, V> entry : this) {
                copies.add(new java.util.AbstractMap.SimpleEntry<K, V>(entry));
            }
            return copies.toArray(array);
        }
        
        protected final String toString(final Map.Entry<K, V> entry) {
            return entryToString(entry);
        }
        
    }
    
    /**
     * The iterator is itself the Map.Entry returned by next, so each call overwrites the same
     * object's key and value. It watches both mod counters because it exposes keys and values.
     */
    private final class ArrayMapEntrySetIterator
        extends AbstractArrayMapIterator<Map.Entry<K, V>>
        implements Map.Entry<K, V> {
        
        private K key;
        
        private int keyModIdentifier;
        
        private V value;
        
        private int valueIndex;
        
        private int valueModIdentifier;
        
        private ArrayMapEntrySetIterator() {
            this.keyModIdentifier =  ArrayMap.this.keyModCount;
            this.valueModIdentifier = ArrayMap.this.valueModCount;
        }
        
        protected final void assertModCount() {
            // A change to either counter since the snapshot means keys or values may have moved.
            if ((keyModIdentifier != ArrayMap.this.keyModCount) || (valueModIdentifier != ArrayMap.this.valueModCount)) {
                throw new ConcurrentModificationException();
            }
        }
        
        public final boolean equals(final Object object) {
            return entryEquals(this, object);
        }
        
        @SuppressWarnings("unchecked")
        protected Map.Entry<K, V> getItem(final int index) {
            // Remembers the value slot so setValue can write through to the array.
            valueIndex = index + 1;
            key = (K)data[index];
            value = (V)data[valueIndex];
            return this;
        }
        
        public final K getKey() {
            return key;
        }

        public final V getValue() {
            return value;
        }
        
        public final int hashCode() {
            return entryHashCode(this);
        }
        
        @SuppressWarnings("unchecked")
        public final V setValue(final V value) {
            final V original = (V)data[valueIndex];
            data[valueIndex] = this.value = valueClone(value);
            // Only a real change raises valueModCount; this iterator adopts the new count and
            // keeps going, key set iterators (which watch only keyModCount) stay valid, and value
            // iterators will fail.
            if (!valueEquals(original, value)) {
                valueModIdentifier = ++ArrayMap.this.valueModCount;
            }
            return original;
        }
        
        public final String toString() {
            return entryToString(this);
        }        
        
        protected void updateModCountIndentifier() {
            keyModIdentifier = ArrayMap.this.keyModCount;
            valueModIdentifier = ArrayMap.this.valueModCount;
        }
        
    }
         
    /**
     * Key view of the records; adding a key inserts it with a null value.
     */
    private final class ArrayMapKeySet
        extends AbstractArrayMapSet<K> {
        
        /**
         * Watches only keyModCount, so value replacements do not invalidate it, while inserts,
         * removals and clears raise both counters and do.
         */
        private final class KeySetIterator
            extends AbstractArrayMapIterator<K> {
            
            private int keyModIdentifier;
            
            private KeySetIterator() {
                this.keyModIdentifier = ArrayMap.this.keyModCount;
            }
            
            protected final void assertModCount() {
                if (keyModIdentifier != ArrayMap.this.keyModCount) {
                    throw new ConcurrentModificationException();
                }
            }
            
            @SuppressWarnings("unchecked")
            protected K getItem(final int index) {
                return (K)data[index];
            }
                    
            protected void updateModCountIndentifier() {
                keyModIdentifier = ArrayMap.this.keyModCount;
            }
        
        }
        
        public final boolean add(final K key) {
            assert key != null;
            
            // Checking first keeps an existing key's value from being overwritten with null.
            if (internalContainsKey(key)) return false;
            final int originalCount = itemCount;
            // The key is cloned by internalPut on insert and paired with a null value.
            internalPut(key, null);
            return originalCount != itemCount;
        }
        
        public final Boolean forEach(final Functional.UnaryOperator<? super K, ? extends Boolean> operator) throws StlException {
            return internalForEachKey(operator);
        }
        
        public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super K, ? extends Boolean, ? super P> operator, final P environment) 
            throws StlException {
            return internalForEachKey(operator, environment);
        }

        protected final ContainsKeyCallback getContainsOperator() {
            return CONTAINS_KEY;
        }
        
        protected final RemoveKeyCallback getRemoveOperator() {
            return REMOVE_KEY;
        }
        
        public final Iterator<K> iterator() {
            // An empty map hands out the shared empty iterator instead of creating a cursor.
            return itemCount > 0 ? new KeySetIterator() : EmptyIterator.singleton();
        }
        
        protected final String toString(final K object) {
            return keyToString(object);
        }
        
    }
    
    /**
     * Value view of the records; it may hold duplicates, and its removal operator deletes every
     * record with a matching value.
     */
    private final class ArrayMapValueCollection
        extends AbstractArrayMapCollection<V> {
        
        private final class ValueCollectionIterator
            extends AbstractArrayMapIterator<V> {
            
            /**
             * Snapshot of valueModCount; every structural change also raises this counter, so
             * inserts and removals are still detected.
             */
            private int valueModIdentifier;
            
            private ValueCollectionIterator() {
                this.valueModIdentifier =  ArrayMap.this.valueModCount;
            }
            
            protected final void assertModCount() {
                if (valueModIdentifier != ArrayMap.this.valueModCount) {
                    throw new ConcurrentModificationException();
                }
            }
            
            @SuppressWarnings("unchecked")
            protected V getItem(final int index) {
                // The value sits in the slot right after its key.
                return (V)data[index + 1];
            }
                    
            protected void updateModCountIndentifier() {
                valueModIdentifier = ArrayMap.this.valueModCount;
            }
        
        }
        
        protected ContainsValueCallback getContainsOperator() {
            return CONTAINS_VALUE;
        }
        
        protected RemoveValueCallback getRemoveOperator() {
            return REMOVE_VALUE;
        }
        
        public final Iterator<V> iterator() {
            return itemCount > 0 ? new ValueCollectionIterator() : EmptyIterator.singleton();
        }
        
        protected final String toString(final V object) {
            return valueToString(object);
        }
        
    }

    /**
     * Anything that is not a Map.Entry is never contained; otherwise the key is found by binary
     * search and the stored value is compared with valueEquals.
     */
    private final static class ContainsEntryCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object item, final ArrayMap<?, ?> arrayMap) throws StlException {
            if (item instanceof Map.Entry) {
                final Map.Entry<?, ?> entry = (Map.Entry<?, ?>)item;
                return arrayMap.internalContainsEntry(entry.getKey(), entry.getValue());
            }
            
            return Boolean.FALSE;
        }
        
    }
    
    /**
     * Key membership by binary search through internalContainsKey.
     */
    private final static class ContainsKeyCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object key, final ArrayMap<?, ?> arrayMap) throws StlException {
            return arrayMap.internalContainsKey(key);
        }
        
    }

    /**
     * Value membership needs a linear scan, since values are not sorted.
     */
    private final static class ContainsValueCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object value, final ArrayMap<?, ?> arrayMap) throws StlException {
            return arrayMap.internalContainsValue(value);
        }
        
    }
    
    /**
     * Reusable entry handed to forEach operators; it caches its hash, with 0 meaning not yet
     * computed, so an entry whose real hash is 0 recomputes on each call.
     */
    private final class PairImpl
        extends AbstractMapEntry<K, V> {
        
        private int hashCode; 
        
        private PairImpl() {
        }

        public boolean equals(final Object object) {
            return entryEquals(this, object);
        }
        
        public int hashCode() {
            if (hashCode == 0) {
                hashCode = entryHashCode(this);
            }
            return hashCode;
        }
        
        public void setKey(final K key) {
            // Any change invalidates the cached hash.
            hashCode = 0;
            super.setKey(key);
        }
        
        public V setValue(final V value) {
            hashCode = 0;
            return super.setValue(value);
        }
        
        public String toString() {
            return entryToString(this);
        }
        
    }
    
    /**
     * Puts one entry with a cloned value; internalPut clones the key only when it inserts, so a
     * replaced record keeps its stored key object.
     */
    private final static class PutCallback<K, V>
        implements Functional.UnaryOperatorFlyweight<Map.Entry<? extends K,? extends V>, Boolean, ArrayMap<K, V>> {
        
        public Boolean unFct( final Entry<? extends K, ? extends V> item
                            , final ArrayMap<K, V> arrayMap
                            ) throws StlException {
            arrayMap.internalPut(item.getKey(), arrayMap.valueClone(item.getValue()));
            return Boolean.TRUE;
        }
        
    }
    
    /**
     * Removes the entry only if both key and value match; it ignores non-entries and returns TRUE
     * so callers judge removal by itemCount.
     */
    private final static class RemoveEntryCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object item, final ArrayMap<?, ?> arrayMap) throws StlException {
            if (item instanceof Map.Entry) {
                final Map.Entry<?, ?> entry = (Map.Entry<?, ?>)item;
                arrayMap.internalRemoveEntry(entry.getKey(), entry.getValue());
            }
            
            return Boolean.TRUE;
        }
        
    }
    
    /**
     * Removes by key and always returns TRUE; callers compare itemCount to see whether anything
     * went.
     */
    private final static class RemoveKeyCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object key, final ArrayMap<?, ?> arrayMap) throws StlException {
            arrayMap.internalRemove(key);
            return Boolean.TRUE;
        }
        
    }

    /**
     * Removes every record holding the value and always returns TRUE.
     */
    private final static class RemoveValueCallback
        implements Functional.UnaryOperatorFlyweight<Object, Boolean, ArrayMap<?, ?>> {
        
        public Boolean unFct(final Object value, final ArrayMap<?, ?> arrayMap) throws StlException {
            arrayMap.internalRemoveValue(value);
            return Boolean.TRUE;
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private static final <K> K castKey(final Object value) {
        return (K)value;
    }
    
    @SuppressWarnings("unchecked")
    private static final <V> V castValue(final Object value) {
        return (V)value;
    }
    
    /**
     * Shared flyweights hold no state and get the map as their environment, so one static instance
     * of each serves all maps and type arguments.
     */
    private static final AddCallback ADD_CALLBACK = new AddCallback();
    
    private static final ContainsEntryCallback CONTAINS_ENTRY = new ContainsEntryCallback();
    
    private static final ContainsKeyCallback CONTAINS_KEY = new ContainsKeyCallback();
    
    private static final ContainsValueCallback CONTAINS_VALUE = new ContainsValueCallback();
    
    /**
     * Initial record capacity for the no-argument constructor.
     */
    protected static final int DEFAULT_COUNT = 13;
    
    private static final int getObjectHash(final Object object) {
        // Null hashes to 0, as the Map.Entry hash formula requires.
        return object != null ? object.hashCode() 
                              : 0;
    }
    
    /**
     * Value to be retained as the log base 2 of the size of a single record
     */
    private final static int LOG2_RECORD_SIZE = 1;
    
    /**
     * initCapacity never allocates fewer records than this, so a requested 0 or negative capacity
     * still yields a two-slot array.
     */
    private static final int MIN_CAPACITY = 1;
    
    private static final String objectToString(final Object object) {
        // String.valueOf renders null as the text "null".
        return String.valueOf(object);
    }
    
    private final static PutCallback PUT_CALLBACK = new PutCallback();
    
    /**
     * Value to be retained as 2 raised to the power of LOG2_RECORD_SIZE
     */
    private final static int RECORD_SIZE = 1 << LOG2_RECORD_SIZE;
    
    private final static RemoveEntryCallback REMOVE_ENTRY = new RemoveEntryCallback();
    
    private final static RemoveKeyCallback REMOVE_KEY = new RemoveKeyCallback();

    private final static RemoveValueCallback REMOVE_VALUE = new RemoveValueCallback();
    
    private final static long serialVersionUID = 85;
    
    private static final String STRING_EMPTY_COLLECTION = "[]";

    private static final String STRING_EMPTY_MAP = "{}";
    
    private static final String STRING_FIRST_SEPARATOR = "";
    
    private static final String STRING_SEPARATOR = ", ";

    /**
     * Printed in place of an element, key or value that is the object being printed.
     */
    private static final String STRING_THIS = "{$this}";
    
    private static boolean status(final Boolean currentStatus) {
        // Null counts as keep going, so a loop's first step runs and an operator returning null
        // does not stop it; only FALSE stops a walk.
        return currentStatus == null || currentStatus.booleanValue();
    }

    private static final boolean valueOf(final Boolean boolRef) {
        // Null reads as false.
        return boolRef != null ? boolRef.booleanValue() 
                               : false;
    }
    
    /**
     * Capacity in records; data always has twice this many slots.
     */
    private int capacity;
    
    /**
     * Records in ascending keyCompare order across slots [0, itemCount*2), each key at an even
     * index with its value right after; slots past that range are unused.
     */
    private Object[] data;
    
    /**
     * The views are created on first use and cached; being transient, they are rebuilt lazily
     * after deserialization.
     */
    private transient ArrayMapEntrySet entrySet;
    
    /**
     * Transient because writeObject writes the count and records itself.
     */
    private transient int itemCount = 0;
    
    /**
     * Raised by every insert, removal and non-empty clear; valueModCount also rises when a value
     * is replaced, and both restart at 0 after deserialization.
     */
    private transient int keyModCount;
    
    private transient ArrayMapKeySet keySet;
    
    private transient ArrayMapValueCollection valueCollection;
    
    private transient int valueModCount;
    
    /**
     * Creates a new empty map with the default initial capacity; the map grows as needed.
     */
    public ArrayMap() {
        // Starts with room for DEFAULT_COUNT records.
        this(DEFAULT_COUNT);
    }
    
    /**
     * Creates a new empty map with the given initial capacity; the map grows as needed.
     */
    public ArrayMap(final int capacity) {
        // Values below MIN_CAPACITY are raised to it.
        initCapacity(capacity);
    }

    /**
     * Creates an instance that contains all the elements from the specified map; the number of elements stored
     * is specified by the size of the specified map.
     */
    public ArrayMap(final Map<? extends K, ? extends V> map) {
        // Starting at one record lets internalAddAll grow the array once to the source map's size.
        // keyCompare and the clone hooks run inside this constructor, before the subclass's own
        // field initializers.
        initCapacity(MIN_CAPACITY);
        internalPutAll(map);
    }
    
    protected void arrayCopy(final Object[] source, final int sourceIndex, final Object[] target, final int targetIndex, final int count) {
        // System.arraycopy copies overlapping ranges as if through a temporary array, which the
        // upward shift in internalPut and the downward shifts in removals depend on.
        System.arraycopy(source, sourceIndex, target, targetIndex, count);
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean binCmp(final K key, final V value) {
        // get returns null both for a missing key and for a null value, so binCmp(missingKey,
        // null) is true.
        return Algorithm.equal(get(key), value);
    }
    
    /**
     * [@inheritDoc]
     */
    public final void clear() {
        internalClear();
    }
    
    /**
     * [@inheritDoc]
     */
    public abstract ArrayMap<K, V> clone();
    
    /**
     * [@inheritDoc]
     */
    public final int compare(final K key_1, final K key_2) {
        // This object is passed as the comparator to binarySearch and stableSort, so key order
        // comes entirely from keyCompare.
        return keyCompare(key_1, key_2);
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean containsKey(final Object key) {
        return internalContainsKey(key);
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean containsValue(final Object value) {
        return internalContainsValue(value);
    }
    
    private final boolean entryEquals(final Map.Entry<?, ?> entry, final Object object) {
        // Works against any Map.Entry; keys match through keyCompare and values through
        // valueEquals, and a null matches only null.
        if (object == entry) return true;
        if (!(object instanceof Map.Entry)) return false;

        final Map.Entry<?, ?> local = entry;
        final Map.Entry<?, ?> other = (Map.Entry<?, ?>)object;
        final Object localKey = local.getKey();
        final Object otherKey = other.getKey();
        final Object localValue = local.getValue();
        final Object otherValue = other.getValue();
        
        return (localKey == null ? otherKey == null : keyEquals(localKey, otherKey))
            && (localValue == null ? otherValue == null : valueEquals(localValue, otherValue));
    }
    
    private final int entryHashCode(final Map.Entry<?, ?> entry) {
        final Object key = entry.getKey();
        final Object value = entry.getValue();
        // XOR of key and value hashes with 0 for null, through the overridable hash hooks.
        return (key == null ? 0 : keyHashCode(key)) 
             ^ (value == null ? 0 : valueHashCode(value));
    }
    
    private final Iterator<Map.Entry<K, V>> entryIterator() {
        final Iterator<Map.Entry<K, V>> iterator;
        // An empty map returns the shared empty iterator.
        if (itemCount > 0) {
            iterator = new ArrayMapEntrySetIterator();
        } else {
            iterator = EmptyIterator.singleton();
        }
        return iterator;
    }

    /**
     * [@inheritDoc]
     */
    public final Set<Entry<K, V>> entrySet() {
        // Created once and cached, so every call returns the same view.
        if (entrySet == null) {
            entrySet = new ArrayMapEntrySet();
        }
        return entrySet;
    }

    private final String entryToString(final Map.Entry<?, ?> entry) {
        // Renders as "[key, value]", unlike the "key=value" form used by the map's own toString.
        return "[" + keyToString(entry.getKey()) + STRING_SEPARATOR + valueToString(entry.getValue()) + "]";
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean equals(final Object object) {
        if (object == this) return true;
        if (!(object instanceof Map)) return false;
        
        final Map<?,?> otherMap = (Map<?,?>)object;
        // Two empty maps are equal whatever their types.
        if (isEmpty() && otherMap.isEmpty()) return true;
        
        // Sizes must match before internalEquals checks each local record against the other map.
        return itemCount == otherMap.size() && internalEquals(otherMap);
    }
    
    public final Boolean forEach(final Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> operator) throws StlException {
        // Entries are visited from the highest key down, and the walk stops after the first FALSE;
        // the result is the last status, or null for an empty map.
        assert operator != null;
        return internalForEachEntry(operator);
    }

    public final <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> operator, final P environment) 
        throws StlException {
        assert operator != null;
        return internalForEachEntry(operator, environment);
    }

    /**
     * [@inheritDoc]
     */
    public final K get(final int index) {
       // Takes a record position, not an array index: position 2 reads data[4]; binarySearch and
       // stableSort read keys through this accessor.
       return castKey(data[index << LOG2_RECORD_SIZE]);
    }
    
    /**
     * [@inheritDoc]
     */
    public final V get(final Object key) {
        // A missing key and a key mapped to null both return null.
        return castValue(internalGet(key));
    }
    
    private final AddCallback<K, V> getAddCallback() {
        // Narrows the raw shared instance to this map's type arguments.
        return ADD_CALLBACK;
    }
    
    protected int getNextCapacity(final int capacity, final int currentCount, final int requiredCount) {
        // Overridable growth rule; by default it doubles or jumps straight to the required count,
        // so a full map with capacity 13 needing 14 grows to 26.
        return Math.max(requiredCount, capacity << 1);
    }

    private final PutCallback<K, V> getPutCallback() {
        return PUT_CALLBACK;
    }
    
    /**
     * [@inheritDoc]
     */
    public final int hashCode() {
        int hashCode = 0; // The hash code for an empty map is 0.
        if (itemCount > 0) {
            // Starts at the last value slot; with itemCount 2 it reads value data[3] and key
            // data[2], then data[1] and data[0], and stops once index reaches -1.
            int index = (itemCount << LOG2_RECORD_SIZE) - 1;
            while (index > 0) {
                final Object value = data[index--];
                // Summing key-hash XOR value-hash per record gives the standard Map hash when the
                // default hooks are used.
                hashCode += keyHashCode(data[index--]) ^ valueHashCode(value);
            }
        }
        return hashCode;
    }

    /**
     * Retrieves the index of the given key in the current set of key-value pairs.
     * @param matchValue the key whose index is required
     * @return the index of the given key; if the key is not found in this map, the index is expressed
     * as -(insertion point) - 1.
     */
    private final int indexOf(final Object matchValue) {
        // Searches only the first itemCount records, so the array must be sorted; the cast is
        // unchecked, so a key of another type reaches keyCompare as it is.
        return Algorithm.binarySearch(this, 0, itemCount, castKey(matchValue), this);
    }
    
    /**
     * Initializes the capacity of this map.
     * @param capacity the number of items that this map should be able to accommodate before resizing
     */
    private final void initCapacity(int capacity) {
        // Allocates a fresh array and drops the old one; resize copies the records back itself,
        // and the other callers run only when the map is empty or about to be refilled.
        this.capacity = Math.max(MIN_CAPACITY, capacity);
        this.data = new Object[this.capacity << LOG2_RECORD_SIZE];
    }

    private final void internalAdd(final K key, final Object item) {
        // The index is computed before a possible resize; it stays valid because resize keeps
        // every record at the same position.
        int index = itemCount << LOG2_RECORD_SIZE;
        if (itemCount >= capacity) {
            resize(1);
        }
        data[index++] = key;
        data[index] = item;
        ++itemCount;
        ++keyModCount;
        ++valueModCount;
    }

    /**
     * Only for an empty map. Every entry is put in key order, so a repeated key keeps one record.
     */
    private final void internalAddAll(final Iterable<? extends Map.Entry<? extends K, ? extends V>> c) {
        assert itemCount == 0;
         
        // An Iterable's size is unknown, so no presizing is done and the array grows through
        // resize as entries arrive.
        Algorithm.for_each(c, getPutCallback(), this);
    }
    
    private final void internalAddAll(final Map<? extends K, ? extends V> map) {
        assert itemCount == 0;
        
        final int size = map.size();
        // Presizing avoids repeated resizes; a 20-entry source with capacity 13 gets capacity 20,
        // and replacing the array is harmless only because the map is empty here.
        if (size > capacity) {
            initCapacity(size);
        }
        Algorithm.for_each(map, getPutCallback(), this);
    }
    
    private final void internalClear() {
        // An empty map is left alone, so clearing it does not invalidate live iterators.
        if (itemCount > 0) {
            Arrays.clear(data, 0, itemCount << LOG2_RECORD_SIZE);
            itemCount = 0;
            ++keyModCount;
            ++valueModCount;
        }
    }
    
    private final boolean internalContainsEntry(final Object key, final Object value) {
        final int keyIndex = indexOf(key);
        // Record position i maps to value slot 2i+1, so record 3 is checked at data[7].
        return keyIndex >= 0 && valueEquals(data[(keyIndex << LOG2_RECORD_SIZE) + 1], value);
    }
    
    private final boolean internalContainsKey(final Object key) {
        return indexOf(key) >= 0;
    }

    private final boolean internalContainsValue(final Object value) {
        if (itemCount > 0) {
            // Values are unsorted, so every value slot is scanned from the last record down; with
            // itemCount 3 it checks data[5], data[3], data[1].
            int index = (itemCount << LOG2_RECORD_SIZE) - 1;
            while (index > 0) {
                if (valueEquals(data[index], value)) {
                    return true;
                }
                index -= RECORD_SIZE;
            }
        }
        return false;
    }
    
    private final boolean internalEquals(final Map<?,?> otherMap) {
        int index = (itemCount << LOG2_RECORD_SIZE) - 1;
        while (index > 0) {
            final Object value = data[index--];
            final Object key = data[index--];
            Object otherValue = otherMap.get(key);
            if (value != null) {
                if (!valueEquals(value, otherValue)) {
                    return false;
                }
            } else {
                // For a null local value, get alone cannot tell a missing key from a null mapping,
                // so containsKey settles it.
                if ((otherValue != null) || !otherMap.containsKey(key)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private final Boolean internalForEachEntry(final Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> operator) 
        throws StlException {
        assert operator != null;
        
        Boolean status = null;
        if (itemCount > 0) {
            // One PairImpl is reused for every record, so an operator must not keep the reference
            // past its call.
            final PairImpl pair = new PairImpl();
            int index = itemCount << LOG2_RECORD_SIZE;
            // Walks from the last record down while the last status is null or TRUE.
            while (index > 0 && status(status)) {
                final Object value = data[--index];
                pair.setKey(castKey(data[--index]));
                pair.setValue(castValue(value));
                status = operator.unFct(pair);
            }
        }
        return status;
    }
    
    private final <P> Boolean internalForEachEntry(final Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> operator, final P environment) 
        throws StlException {
        assert operator != null;
        
        Boolean status = null;
        if (itemCount > 0) {
            final PairImpl pair = new PairImpl();
            int index = itemCount << LOG2_RECORD_SIZE;
            // Same walk as above, with the environment passed along to the flyweight operator.
            while (index > 0 && status(status)) {
                final Object value = data[--index];
                pair.setKey(castKey(data[--index]));
                pair.setValue(castValue(value));
                status = operator.unFct(pair, environment);
            }
        }
        return status;
    }

    private final Boolean internalForEachKey(final Functional.UnaryOperator<? super K, ? extends Boolean> operator) 
        throws StlException {
        assert operator != null;
        
        Boolean status = null;
        if (itemCount > 0) {
            // Starts at the key slot of the last record; with itemCount 3 the loop visits index 4,
            // then 2, then 0.
            int index = (itemCount - 1) << LOG2_RECORD_SIZE;
            while (index >= 0 && status(status)) {
                status = operator.unFct(castKey(data[index]));
                index -= RECORD_SIZE;
            }
        }
        return status;        
    }
    
    private final <P> Boolean internalForEachKey(final Functional.UnaryOperatorFlyweight<? super K, ? extends Boolean, ? super P> operator, final P environment) 
        throws StlException {
        assert operator != null;
        
        Boolean status = null;
        if (itemCount > 0) {
            int index = (itemCount - 1) << LOG2_RECORD_SIZE;
            while (index >= 0 && status(status)) {
                status = operator.unFct(castKey(data[index]), environment);
                index -= RECORD_SIZE;
            }
        }
        return status;        
    }

    private final Object internalGet(final Object key) {
        final int keyIndex = indexOf(key);
        if (keyIndex >= 0) {
            // Value slot of record keyIndex.
            final int index = (keyIndex << LOG2_RECORD_SIZE) + 1;
            return data[index];
        }
        return null;
    }
    
    /**
     * Returns the previous value, or null for a new key, which is indistinguishable from replacing
     * a null value.
     */
    private final Object internalPut(final K key, final Object item) {
        final Object originalValue;
        final int keyIndex = indexOf(key);
        if (keyIndex >= 0) {
            final int index = (keyIndex << LOG2_RECORD_SIZE) + 1;
            originalValue = data[index];
            // On replacement the stored key object is kept and keyClone is not called.
            data[index] = item;
            
            // Only an actual change raises valueModCount, and keyModCount stays put, so key set
            // iterators survive value replacements.
            if (!valueEquals(originalValue, item)) {
                ++valueModCount;
            }
        } else {
            if (itemCount >= capacity) {
                // Growth happens before the shift so the shifted tail has room.
                resize(1);
            }
            
            // With keys [a,c,e] and d being put, binarySearch returns -3, so insertionIndex is 2
            // and index 4; data[4..5] move to data[6..7], freeing slots 4 and 5; inserting past
            // the last record skips the copy.
            final int insertionIndex = -keyIndex - 1;
            int index = insertionIndex << LOG2_RECORD_SIZE;
            
            if (itemCount > insertionIndex) {
                arrayCopy( data, index
                         , data, index + RECORD_SIZE
                         , (itemCount - insertionIndex) << LOG2_RECORD_SIZE 
                         );
            }
            
            // Only newly inserted keys pass through keyClone.
            data[index++] = keyClone(key);
            data[index] = item;
            ++itemCount;
            originalValue = null;
            ++keyModCount;
            ++valueModCount;
        }
        
        return originalValue;
    }

    private final boolean internalPutAll(final Iterable<? extends Map.Entry<? extends K, ? extends V>> c) {
        assert c != null;
        
        final boolean result;
        if (itemCount == 0) {
            internalAddAll(c);
            // The result reflects only growth in count, so a putAll that just replaces values
            // reports false.
            result = itemCount > 0;
        } else {
            final int originalCount = itemCount;
            Algorithm.for_each(c, getPutCallback(), this);
            result = originalCount != itemCount;
        }
        
        return result;
    }
    
    private final boolean internalPutAll(final Map<? extends K, ? extends V> map) {
        assert map != null;
        
        final boolean result;
        // An empty source changes nothing and skips the callback walk.
        if (map.isEmpty()) {
            result = false;
        } else if (itemCount == 0) {
            internalAddAll(map);
            result = itemCount > 0;
        } else {
            final int originalCount = itemCount;
            Algorithm.for_each(map, getPutCallback(), this);
            result = originalCount != itemCount;
        }
        
        return result;
    }
    
    private final Object internalRemove(final Object key) {
        Object value = null; 
        final int keyIndex = indexOf(key);
        if (keyIndex >= 0) {
            // The value is read before the shift overwrites its slot.
            int index = keyIndex << LOG2_RECORD_SIZE;
            --itemCount;
            value = data[index + 1]; 
            
            // With itemCount 3 and record 0 removed, itemCount becomes 2 and data[2..5] move to
            // data[0..3]; removing the last record skips the copy.
            if (itemCount > keyIndex) {
                arrayCopy( data, index + RECORD_SIZE
                         , data, index
                         , (itemCount - keyIndex) << LOG2_RECORD_SIZE
                         );
            }
            // Nulls the two slots just past the new end, which after the shift still hold the old
            // last record.
            int lastIndex = (itemCount << LOG2_RECORD_SIZE) + 1;
            data[lastIndex--] = null;
            data[lastIndex] = null;
            
            ++keyModCount;
            ++valueModCount;
        }
        
        return value;
    }

    private final boolean internalRemoveEntry(final Object key, final Object value) {
        final boolean result;
        final int keyIndex = indexOf(key);
        if (keyIndex >= 0) {
            final int index = keyIndex << LOG2_RECORD_SIZE;
            // A key match alone is not enough; if the value differs the map is left unchanged.
            if (valueEquals(value, data[index + 1])) {
                --itemCount;
                if (itemCount > keyIndex) {
                    arrayCopy( data, index + RECORD_SIZE
                             , data, index
                             , (itemCount - keyIndex) << LOG2_RECORD_SIZE
                             );
                }
                
                int lastIndex = (itemCount << LOG2_RECORD_SIZE) + 1;
                data[lastIndex--] = null;
                data[lastIndex] = null;
                result = true;
                ++keyModCount;
                ++valueModCount;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        
        return result;
    }
    
    private final boolean internalRemoveValue(final Object value) {
        if (itemCount > 0) {
            boolean result = false;
            int index = (itemCount << LOG2_RECORD_SIZE) - 1;
            // Walks downward so each shift moves only records already checked, letting every
            // matching record be removed in one pass.
            while (index > 0) {
                if (valueEquals(data[index], value)) {
                    --itemCount;
                    // index points at a value slot; the record's position is index / RECORD_SIZE
                    final int keyIndex = index >> LOG2_RECORD_SIZE;
                    if (itemCount > keyIndex) {
                        // With itemCount 3 and a match at index 3, itemCount becomes 2, keyIndex
                        // 1, and data[4..5] move to data[2..3] before data[4] and data[5] are
                        // nulled.
                        arrayCopy( data, index + 1
                                 , data, index - 1
                                 , (itemCount - keyIndex) << LOG2_RECORD_SIZE
                                 );
                    }
                    
                    int lastIndex = itemCount << LOG2_RECORD_SIZE;
                    data[lastIndex++] = null;
                    data[lastIndex] = null;
                    result = true;
                    ++keyModCount;
                    ++valueModCount;
                }
                index -= RECORD_SIZE;
            }
            return result;
        }
        return false;
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean isEmpty() {
        return itemCount == 0;
    }
    
    public final Iterator<Map.Entry<K, V>> iterator() {
        // Same cursor as the entry set, so each step returns the same shared entry object.
        return entryIterator();
    }
    
    protected K keyClone(final K key) {
        // Hook applied to a key when a new record is inserted; by default the key is stored as
        // given.
        return key;
    }
    
    /**
     * Defines both order and key equality for binary search, sort and entryEquals, so it must give
     * a consistent ordering for lookups to work.
     */
    protected abstract int keyCompare(final Object object1, final Object object2);
    
    private final boolean keyEquals(final Object object1, final Object object2) {
        return keyCompare(object1, object2) == 0;
    }
    
    protected int keyHashCode(final Object object) {
        // Used by hashCode and entry hashes.
        return getObjectHash(object);
    }
    
    /**
     * [@inheritDoc]
     */
    public final Set<K> keySet() {
        if (keySet == null) {
            keySet = new ArrayMapKeySet();
        }
        return keySet;
    }
    
    protected String keyToString(final Object object) {
        // Hook for rendering keys in toString output.
        return objectToString(object);
    }
    
    /**
     * [@inheritDoc]
     */
    public final V put(final K key, final V value) {
        // The value passes through valueClone before storing; the return is the previous value or
        // null.
        return castValue(internalPut(key, valueClone(value)));
    }
    
    public final void putAll(final Iterable<? extends Map.Entry<? extends K, ? extends V>> c) {
        // Entries need not be sorted, because each one is placed through internalPut.
        internalPutAll(c);
    }

    /**
     * [@inheritDoc]
     */
    public final void putAll(final Map<? extends K, ? extends V> map) {
        internalPutAll(map);
    }

    private final void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Restores capacity and data, which are not transient; the restored array is then replaced
        // by initCapacity.
        stream.defaultReadObject();
        
        this.itemCount = stream.readInt();
        // Allocates room for exactly the stored count, at least one record, so the next insert
        // triggers a resize.
        initCapacity(itemCount);
        
        int index = itemCount - 1;
        int arrayIndex = 0;
        while (index >= 0) {
            final Object key = stream.readObject();
            final Object value = stream.readObject();
            data[arrayIndex++] = key;
            data[arrayIndex++] = value;
            --index;
        }
        
        // writeObject emits records from the highest key down, so the array is read in reverse
        // order and sort restores the ascending order binary search needs.
        sort();
    }
    
    /**
     * [@inheritDoc]
     */
    public final V remove(final Object key) {
        return castValue(internalRemove(key));
    }
    
    /**
     * Resizes the array owned by this map to the capacity given by getNextCapacity.
     * @param number the required minimum increase in size
     */
    private final void resize(final int number) {
        // A map with capacity 1 holding one record grows to max(2, 2) = 2.
        final int newCapacity = getNextCapacity(capacity, itemCount, itemCount + number);
        final Object[] originalData = this.data;
        initCapacity(newCapacity);
        // Only the used prefix is copied into the new array.
        arrayCopy(originalData, 0, data, 0, itemCount << LOG2_RECORD_SIZE);
    }

    /**
     * [@inheritDoc]
     */
    public final int size() {
        return itemCount;
    }
    
    /**
     * Sorts this map using a stable sort algorithm.
     */
    private final void sort() {
        // Sorts the records through this object's get, compare and swap; it is called only after
        // deserialization.
        Algorithm.stableSort(0, itemCount, this, this);
    }
    
    /**
     * [@inheritDoc]
     */
    public final void swap(final int location_1, final int location_2) {
        // Record positions are doubled to array indexes, and the key and value slots swap together
        // so records stay intact.
        int index_1 = location_1 << LOG2_RECORD_SIZE;
        int index_2 = location_2 << LOG2_RECORD_SIZE;
        
        Algorithm.swap(data, index_1, index_2);
        Algorithm.swap(data, index_1 + 1, index_2 + 1);
    }
    
    /**
     * [@inheritDoc]
     */
    public final String toString() {
        if (isEmpty()) return STRING_EMPTY_MAP;
        
        final StringBuilder buffer = new StringBuilder(size() * 28);
        buffer.append('{');
        String separator = STRING_FIRST_SEPARATOR;
        // Prints from the highest key down, since the entry iterator runs backward.
        for (Map.Entry<K, V> entry : entrySet()) {
            buffer.append(separator);
            
            final Object key = entry.getKey();
            // STRING_THIS replaces a key or value that is this map, avoiding endless recursion.
            buffer.append(key != this ? keyToString(key) : STRING_THIS);
            
            buffer.append('=');
            
            final Object value = entry.getValue();
            buffer.append(value != this ? valueToString(value) : STRING_THIS);
            
            separator = STRING_SEPARATOR;
        }
        buffer.append('}');
        return buffer.toString();
    }
    
    /**
     * [@inheritDoc]
     */
    public final boolean unCmp(final K item) {
        // Membership test by binary search, serving the UnaryCompare interface.
        return internalContainsKey(item);
    }

    /**
     * [@inheritDoc]
     */
    public final V unFct(final K key) {
        // Lookup serving the UnaryOperator interface; behaves like get.
        return castValue(internalGet(key));
    }
    
    protected V valueClone(final V value) {
        // Hook applied by put, PutCallback, AddCallback and entry setValue, but not by entry-set
        // add or key-set add.
        return value;
    }
    
    protected boolean valueEquals(final Object object1, final Object object2) {
        // Every value comparison goes through this hook, including the checks that decide whether
        // valueModCount rises.
        return Algorithm.equal(object1, object2);
    }
    
    protected int valueHashCode(final Object object) {
        // Used by hashCode and entry hashes for values.
        return getObjectHash(object);
    }
    
    /**
     * [@inheritDoc]
     */
    public final Collection<V> values() {
        // Created once and cached like the other views.
        if (valueCollection == null) {
            valueCollection = new ArrayMapValueCollection();
        }
        return valueCollection;
    }
    
    protected String valueToString(final Object object) {
        // Hook for rendering values in toString output.
        return objectToString(object);
    }

    private final void writeObject(final ObjectOutputStream stream) throws IOException {
        // Writes the non-transient capacity and data fields before the explicit count and records.
        stream.defaultWriteObject();
        
        stream.writeInt(itemCount);
        
        // The entry iterator yields records from the highest key down; readObject sorts them back
        // into order.
        for (Map.Entry<K, V> entry : this) {
            stream.writeObject(entry.getKey());
            stream.writeObject(entry.getValue());
        }
    }

}
