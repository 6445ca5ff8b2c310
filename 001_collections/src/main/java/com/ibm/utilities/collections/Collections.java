/*
 * Static helpers over the JDK collection types: factories for hash, identity and list containers,
 * two-level maps whose inner sets or maps are created on first insert and dropped once emptied,
 * null-aware equality and containment checks, comparator-based min and max, and conversions
 * between Enumeration and Iterator. The conversions drain their source at call time into an Object
 * buffer that grows to 2n + 1 slots and return a view over the filled prefix. Stateless shared
 * instances serve empty iterators, empty enumerations and set generation for every element type,
 * and the two public MapFactory constants let callers pick hash or identity keying without naming
 * a map class.
 */
package com.ibm.utilities.collections;

import com.ibm.utilities.collections.enumerations.EmptyEnumeration;
import com.ibm.utilities.collections.enumerations.EnumerationOnArray;
import com.ibm.utilities.collections.iterators.IteratorOnArray;
import com.ibm.utilities.collections.lists.ArrayList;
import com.ibm.utilities.collections.lists.EmptyList;
import com.ibm.utilities.collections.sets.IdentityPrimeSet;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

public abstract class Collections {

    /**
     * Backs DEFAULT_MAP_FACTORY; each call yields a new HashMap through newHashMap, sized by
     * initialCapacity in the second form.
     */
    private static final class DefaultMapFactory implements MapFactory {
        public <K, V> Map<K, V> newMap() {
            return Collections.newHashMap();
        }
        public <K, V> Map<K, V> newMap(int initialCapacity) {
            return Collections.newHashMap(initialCapacity);
        }
    }

    /**
     * Strategy for creating empty maps, so code can be handed hash keying or identity keying
     * without naming a map class; in both implementations here the capacity is passed on as the
     * map's initial capacity.
     */
    public static interface MapFactory {

        <K, V> Map<K, V> newMap();
        <K, V> Map<K, V> newMap(int initialCapacity);
    }

    /**
     * Holds no state, so the single EMPTY_ITERATOR instance is reused for every element type; next
     * and remove throw because there is nothing to return or delete.
     */
    private static class EmptyIterator<T> implements Iterator<T> {

        public boolean hasNext() {
            return false;
        }

        public T next() {
            throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Backs IDENTITY_MAP_FACTORY; maps from it compare keys with == via IdentityHashMap, so two
     * equal but distinct keys get separate entries.
     */
    private static final class IdentityMapFactory implements MapFactory {

        public <K, V> Map<K, V> newMap() {
            return Collections.newIdentityMap();
        }

        public <K, V> Map<K, V> newMap(int initialCapacity) {
            return Collections.newIdentityMap(initialCapacity);
        }
    }

    /**
     * Each generate call returns a fresh HashSet; holding no state, one instance serves every T.
     */
    private static final class SetGenerator<T> implements Functional.Generator<Set<T>> {

        public Set<T> generate() throws StlException {
            return Collections.newHashSet();
        }
    }

    /**
     * Forwards hasNext and next to the wrapped iterator and rejects remove, so callers can walk a
     * collection without deleting from it.
     */
    private static final class UnmodifiableIterator<T> implements Iterator<T> {
        private final Iterator<? extends T> delegate;

        private UnmodifiableIterator(Iterator<? extends T> delegate) {
            this.delegate = delegate;
        }

        public boolean hasNext() {
            return this.delegate.hasNext();
        }

        public T next() {
            return this.delegate.next();
        }

        public void remove() {
            throw new UnsupportedOperationException("This iterator is read-only.");
        }
    }

    public static final MapFactory DEFAULT_MAP_FACTORY = new DefaultMapFactory();
    private static final Enumeration EMPTY_ENUMERATION = new EmptyEnumeration();
    private static final Iterator EMPTY_ITERATOR = new EmptyIterator();

    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean ENABLE_PRIME_MAP = false;

    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean ENABLE_SMALL_MAP = false;

    public static final MapFactory IDENTITY_MAP_FACTORY = new IdentityMapFactory();
    private static final SetGenerator SET_GENERATOR = new SetGenerator();

    /**
     * Multimap insert: the set for key is created on first use, so callers need not pre-populate
     * setMap. Returns the set's add result; on an empty map add("a", 1) creates {1} and returns
     * true, and a second add("a", 1) returns false.
     */
    public static final <K, V> boolean add(K key, V value, Map<K, Set<V>> setMap) {
        assert setMap != null;
        final Set<V> set = setMap.get(key);
        if (set != null) {
            return set.add(value);
        } else {
            final Set<V> newSet = newHashSet();
            setMap.put(key, newSet);
            return newSet.add(value);
        }
    }

    public static final <T> boolean containsAll(Collection<? super T> self, Iterable<? extends T> c) {
        return Algorithm.contains_all(self, c);
    }

    /**
     * False when either argument is null or c is empty; otherwise scans c and stops at the first
     * element that self contains.
     */
    public static final <T> boolean containsAny(Collection<?> self, Collection<? extends T> c) {
        if (self != null && c != null) {
            final Iterator<? extends T> iter = c.iterator();
            while (iter.hasNext()) {
                if (self.contains(iter.next())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The same instance gives true; otherwise the sizes must match and each element of c must be
     * in self. Only membership is tested, so duplicate counts are not compared: self [1, 2] and c
     * [1, 1] give true.
     */
    public static final <T> boolean containsOnly(Collection<?> self, Collection<? extends T> c) {
        if (self != null && c != null) {
            if (self == c) {
                return true;
            } else {
                if (self.size() != c.size()) return false;
                final Iterator<? extends T> iter = c.iterator();
                while (iter.hasNext()) {
                    if (!self.contains(iter.next())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Backing storage for the conversions below; the array's runtime type stays Object[] whatever
     * T is.
     */
    @SuppressWarnings("unchecked")
    private static final <T> T[] createArray(int size) {
        return (T[]) new Object[size];
    }

    public static final <T> com.ibm.utilities.collections.collections.UnmodifiableCollection<T> emptyCollection() {
        return EmptyList.singleton();
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    public static final <T> Enumeration<T> emptyEnumeration() {
        return (Enumeration<T>) EMPTY_ENUMERATION;
    }

    /**
     * Hands out the shared EMPTY_ITERATOR through an unchecked cast; hasNext is false and next
     * throws, so no element of any type comes out of it.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static final <T> Iterator<T> emptyIterator() {
        return EMPTY_ITERATOR;
    }

    /**
     * The same reference, including both null, gives true; exactly one null gives false. Otherwise
     * the sizes must match and each element of self must pass c.contains, so order is ignored.
     */
    public static final <T> boolean equals(Collection<? extends T> self, Collection<? extends T> c) {
        if (self == c) {
            return true;
        } else {
            if (self != null && c != null) {
                if (self.size() != c.size()) return false;
                for (T t : self) {
                    if (!c.contains(t)) return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Positional comparison: at each index both elements must be null or equal by self's element
     * equals, so [1, 2] and [2, 1] differ here although the Collection overload treats them as
     * equal.
     */
    public static final <T> boolean equals(List<? extends T> self, List<? extends T> c) {
        if (self == c) {
            return true;
        } else {
            if (self != null && c != null) {
                if (self.size() != c.size()) return false;
                for (int i = 0; i < self.size(); ++i) {
                    if (self.get(i) == null ? c.get(i) != null : !self.get(i).equals(c.get(i))) return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Two-level lookup: null when key has no inner map, and also when the inner map lacks subKey
     * or maps it to null, so the result can't tell these cases apart.
     */
    public static final <T, K, V> V get(T key, K subKey, Map<?, ? extends Map<?, ? extends V>> map) {
        assert map != null;
        final Map<?, ? extends V> subMap = map.get(key);
        return subMap != null ? subMap.get(subKey) : null;
    }

    /**
     * Deprecated wrappers returning the JDK's shared immutable empty instances.
     */
    @Deprecated
    public static <E> List<E> getEmptyList() {
        return java.util.Collections.emptyList();
    }

    @Deprecated
    public static <K, V> Map<K, V> getEmptyMap() {
        return java.util.Collections.emptyMap();
    }

    @Deprecated
    public static <E> Set<E> getEmptySet() {
        return java.util.Collections.emptySet();
    }

    /**
     * Iterator scan for collections without fast indexing; empty gives null. The first element
     * seeds max and only a strictly greater item replaces it, so among equal maxima the earliest
     * wins: values 3, 7, 7 return the first 7.
     */
    private static <E> E internalMax(Collection<? extends E> col, Comparator<? super E> cmp) {
        if (col.isEmpty()) return null;
        final Iterator<? extends E> iter = col.iterator();
        E max = iter.next();
        while (iter.hasNext()) {
            final E item = iter.next();
            if (cmp.compare(item, max) > 0) max = item;
        }
        return max;
    }

    /**
     * Index-based twin for RandomAccess lists, reading each slot once through get, with the same
     * null-on-empty and earliest-wins rules.
     */
    private static <E> E internalMax(List<? extends E> list, Comparator<? super E> cmp) {
        final int size = list.size();
        if (size > 0) {
            E max = list.get(0);
            for (int i = 1; i < size; ++i) {
                final E item = list.get(i);
                if (cmp.compare(item, max) > 0) max = item;
            }
            return max;
        }
        return null;
    }

    /**
     * Mirror of the maximum scan with a strict less-than test: the first of several equal minima
     * is returned, and empty gives null.
     */
    private static <E> E internalMin(Collection<? extends E> col, Comparator<? super E> cmp) {
        if (col.isEmpty()) return null;
        final Iterator<? extends E> iter = col.iterator();
        E min = iter.next();
        while (iter.hasNext()) {
            final E item = iter.next();
            if (cmp.compare(item, min) < 0) min = item;
        }
        return min;
    }

    /**
     * Indexed minimum scan; the local named max holds the smallest element seen so far.
     */
    private static <E> E internalMin(List<? extends E> list, Comparator<? super E> cmp) {
        final int size = list.size();
        if (size > 0) {
            E max = list.get(0);
            for (int i = 1; i < size; ++i) {
                final E item = list.get(i);
                if (cmp.compare(item, max) < 0) max = item;
            }
            return max;
        }
        return null;
    }

    /**
     * Null and empty collections both get the shared empty iterator, so callers can loop without a
     * null check.
     */
    public static final <T> Iterator<T> iterator(Collection<T> c) {
        return c != null && !c.isEmpty() ? c.iterator() : Collections.<T>emptyIterator();
    }

    /**
     * Picks the indexed scan for RandomAccess collections and the iterator scan otherwise; both
     * give null when empty, which callers can't distinguish from a null maximum element.
     */
    @SuppressWarnings("unchecked")
    public static <E> E max(Collection<? extends E> col, Comparator<? super E> cmp) {
        return col instanceof RandomAccess ? internalMax((List<E>) col, cmp) : internalMax(col, cmp);
    }

    @SuppressWarnings("unchecked")
    public static <E> E min(Collection<? extends E> col, Comparator<? super E> cmp) {
        return col instanceof RandomAccess ? internalMin((List<E>)col, cmp) : internalMin(col, cmp);
    }

    /**
     * Reflection builds an array whose runtime component type is klass, unlike createArray, so the
     * result is a real T[].
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] newArray(Class<T> klass, int size) {
        return (T[]) Array.newInstance(klass, size);
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * size is HashMap's initial capacity, not a count of entries.
     */
    public static <K, V> Map<K, V> newHashMap(int size) {
        return new HashMap<K, V>(size);
    }

    public static <K, V> Map<K, V> newHashMap(Map<? extends K, ? extends V> m) {
        return new HashMap<K, V>(m);
    }

    public static <E> Set<E> newHashSet() {
        return new HashSet<E>();
    }

    public static <E> Set<E> newHashSet(Collection<? extends E> c) {
        return new HashSet<E>(c);
    }

    public static <E> Set<E> newHashSet(int size) {
        return new HashSet<E>(size);
    }

    /**
     * Copies by iteration into a fresh HashSet; duplicates in iterable collapse to one entry.
     */
    public static <E> Set<E> newHashSet(Iterable<? extends E> iterable) {
        assert null != iterable;
        final Set<E> set = newHashSet();
        for (E obj : iterable) set.add(obj);
        return set;
    }

    public static <K, V> Map<K, V> newIdentityMap() {
        return new IdentityHashMap<K, V>();
    }

    public static <K, V> Map<K, V> newIdentityMap(int size) {
        return new IdentityHashMap<K, V>(size);
    }

    public static <T> Set<T> newIdentitySet() {
        return new IdentityPrimeSet<T>();
    }

    public static <T> Set<T> newIdentitySet(int size) {
        return new IdentityPrimeSet<T>(size);
    }

    /**
     * Default initial capacity of 16 for this library's ArrayList.
     */
    public static <E> List<E> newList() {
        return newList(16);
    }

    public static <E> List<E> newList(int size) {
        return new ArrayList<E>(size);
    }

    /**
     * Appends in iteration order to a list of default capacity, keeping duplicates.
     */
    public static <E> List<E> newList(Iterable<? extends E> iterable) {
        assert null != iterable;
        final List<E> list = newList();
        for (E obj : iterable) list.add(obj);
        return list;
    }

    /**
     * Pre-sizes the new list to c.size() before copying all of c.
     */
    public static <E> List<E> newList(Collection<? extends E> c) {
        assert c != null;
        final List<E> list = newList(c.size());
        list.addAll(c);
        return list;
    }

    public static <E> List<E> newList(List<? extends E> list) {
        assert list != null;
        final List<E> newList = newList(list.size());
        newList.addAll(list);
        return newList;
    }

    /**
     * Two-level insert that creates the inner HashMap on first use of key; returns the previous
     * value for subKey, or null when there was none or it was null.
     */
    public static final <T, K, V> V put(T key, K subKey, V value, Map<T, Map<K, V>> map) {
        assert map != null;
        final Map<K, V> subMap = map.get(key);
        if (subMap != null) {
            return subMap.put(subKey, value);
        } else {
            final Map<K, V> newMap = newHashMap();
            map.put(key, newMap);
            return newMap.put(subKey, value);
        }
    }

    /**
     * Removes subKey and drops the inner map once it is empty, so the outer map keeps no empty
     * entries: {a={x=1}} after removeFromMap(a, x) becomes {} and 1 is returned.
     */
    public static final <T, K, V> V removeFromMap(T key, K subKey, Map<?, ? extends Map<?, ? extends V>> map) {
        assert map != null;
        @SuppressWarnings("unchecked")
        final Map<K, V> subMap = (Map<K, V>) map.get(key);
        if (subMap != null) {
            final V removed = subMap.remove(subKey);
            if (subMap.isEmpty()) {
                map.remove(key);
            }
            return removed;
        } else {
            return null;
        }
    }

    /**
     * Set counterpart of removeFromMap: prunes key once its set empties, and returns false when
     * key has no set or value was absent.
     */
    public static final <K, V> boolean removeFromSet(K key, V value, Map<?, ? extends Set<?>> setMap) {
        assert setMap != null;
        @SuppressWarnings("unchecked")
        final Set<V> set = (Set<V>) setMap.get(key);
        if (set != null) {
            final boolean removed = set.remove(value);
            if (set.isEmpty()) {
                setMap.remove(key);
            }
            return removed;
        } else {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static final <T> SetGenerator<T> setGenerator() {
        return SET_GENERATOR;
    }

    /**
     * The array passed to toArray already has c.size() slots and klass as component type, so per
     * the Collection contract it is filled and returned when the size has not changed.
     */
    public static <T> T[] toArray(Class<T> klass, Collection<? extends T> c) {
        return c.toArray(newArray(klass, c.size()));
    }

    public static final <T> Enumeration<T> toEnumeration(Enumeration<T> e) {
        return toEnumeration(e, 16);
    }

    /**
     * Drains e fully at call time, so later changes to its source are not seen. A full buffer
     * grows to 2n + 1 slots: starting at 16, the 17th element grows it to 33, then the 34th to 67.
     * The result covers indexes 0 to n - 1; a null e gives the shared empty enumeration.
     */
    public static final <T> Enumeration<T> toEnumeration(Enumeration<T> e, int size) {
        assert size > 0;
        if (e != null) {
            Object[] data = createArray(size);
            int n = 0;
            while (e.hasMoreElements()) {
                if (n >= data.length) {
                    final Object[] tmp = createArray((n << 1) + 1);
                    System.arraycopy(data, 0, tmp, 0, data.length);
                    data = tmp;
                }
                data[n++] = e.nextElement();
            }
            return new EnumerationOnArray<T>((T[]) data, 0, n);
        } else {
            return emptyEnumeration();
        }
    }

    public static final <T> Enumeration<T> toEnumeration(Iterator<T> iter) {
        return toEnumeration(iter, 16);
    }

    /**
     * Same snapshot and growth as the Enumeration form, reading from an Iterator and leaving it
     * exhausted.
     */
    public static final <T> Enumeration<T> toEnumeration(Iterator<T> iter, int size) {
        assert size > 0;
        if (iter != null) {
            Object[] data = createArray(size);
            int n = 0;
            while (iter.hasNext()) {
                if (n >= data.length) {
                    final Object[] tmp = createArray((n << 1) + 1);
                    System.arraycopy(data, 0, tmp, 0, data.length);
                    data = tmp;
                }
                data[n++] = iter.next();
            }
            return new EnumerationOnArray<T>((T[]) data, 0, n);
        } else {
            return emptyEnumeration();
        }
    }

    public static final <T> Iterator<T> toIterator(Enumeration<T> e) {
        return toIterator(e, 16);
    }

    /**
     * Buffers the whole enumeration as toEnumeration does, then exposes positions 0 to n - 1
     * through an IteratorOnArray; a null source gives the shared empty iterator.
     */
    public static final <T> Iterator<T> toIterator(Enumeration<T> e, int size) {
        assert size > 0;
        if (e != null) {
            Object[] data = createArray(size);
            int n = 0;
            while (e.hasMoreElements()) {
                if (n >= data.length) {
                    final Object[] tmp = createArray((n << 1) + 1);
                    System.arraycopy(data, 0, tmp, 0, data.length);
                    data = tmp;
                }
                data[n++] = e.nextElement();
            }
            return new IteratorOnArray<T>(0, n, (T[]) data);
        } else {
            return emptyIterator();
        }
    }

    public static final <T> Iterator<T> toIterator(Iterator<T> iter) {
        return toIterator(iter, 16);
    }

    /**
     * Copies the remaining elements of iter and leaves it exhausted; the returned iterator reads
     * the copy, so walking it no longer touches the source.
     */
    public static final <T> Iterator<T> toIterator(Iterator<T> iter, int size) {
        assert size > 0;
        if (iter != null) {
            Object[] data = createArray(size);
            int n = 0;
            while (iter.hasNext()) {
                if (n >= data.length) {
                    final Object[] tmp = createArray((n << 1) + 1);
                    System.arraycopy(data, 0, tmp, 0, data.length);
                    data = tmp;
                }
                data[n++] = iter.next();
            }
            return new IteratorOnArray<T>(0, n, (T[]) data);
        } else {
            return emptyIterator();
        }
    }

    /**
     * Wraps without copying: each next call on the wrapper advances the caller's iterator.
     */
    public static final <T> Iterator<T> unmodifiableIterator(Iterator<? extends T> iterator) {
        return new UnmodifiableIterator(iterator);
    }

    /**
     * Private constructor on an abstract class, so nothing outside can instantiate or subclass it.
     */
    private Collections() { super(); }
}
