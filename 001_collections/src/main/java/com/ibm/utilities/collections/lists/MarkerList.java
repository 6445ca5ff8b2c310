package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.iterators.AbstractLazyIterator;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The MarkerList is a read-only view on a backing list whose elements can be marked.
 * It keeps the order of the backing list and offers views on the marked and the
 * not marked elements.
 * 
 * @param <T> Type of elements in the list.
 */
public class MarkerList<T> extends AbstractList<T> {

    private final List<T> delegate;
    private final BitSet bitSet;
    private final int size;

    /**
     * Constructs a MarkerList over a backingList. Initially no element is marked.
     *
     * @param backingList non-null list of elements.
     */
    public MarkerList(final List<T> backingList) {
        // The wrapper stops this class from changing the backing list. Changes made directly to
        // backingList still show through, while size stays fixed at the value read here.
        delegate = Collections.unmodifiableList(backingList);
        size = delegate.size();
        // The size is only an initial hint. A new BitSet starts with every bit clear, so nothing
        // is marked.
        bitSet = new BitSet(size);
        for (int i = 0; i < size; ++i)
            bitSet.set(i, false);
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Marks the first occurrence of an element if found.
     *
     * @param t - element to be marked.
     * @return true if element was found and marked.
     */
    public boolean mark(final T t) {
        // indexOf finds only the first equal element. Later duplicates can only be marked by
        // index.
        int idx = delegate.indexOf(t);
        if (idx > -1) {
            bitSet.set(idx);
            return true;
        }
        return false;
    }

    /**
     * Marks an element at the index.
     *
     * @param idx array index to be marked.
     */
    public void mark(final int idx) {
        // A BitSet grows silently for any non-negative index. Reading the delegate first makes an
        // index past the end throw IndexOutOfBoundsException instead.
        delegate.get(idx); // just for index out of bounds test.
        bitSet.set(idx);
    }

    /**
     * @param t - element to be checked.
     * @return true if element is marked, null if the element is not in the list.
     */
    public Boolean isMarked(final T t) {
        int idx = delegate.indexOf(t);
        // A null result means the element is absent. Unboxing it into a boolean throws
        // NullPointerException.
        if (idx > -1)
            return bitSet.get(idx);
        return null;
    }

    /**
     * @param idx - at index to be checked.
     * @return true if element is marked.
     */
    public boolean isMarked(final int idx) {
        delegate.get(idx); // just for index out of bounds test.
        return bitSet.get(idx);
    }

    /**
     * Creates a list that contains all marked elements. This list is a read-only view on this list.
     * The order from the original list will be held.
     *
     * @return non-null list with all marked elements from this list.
     */
    public List<T> markedElementsList() {
        return new MarkedList(true);
    }

    /**
     * Creates a list that contains all not marked elements. This list is a read-only view on this list.
     * The order from the original list will be held.
     *
     * @return non-null list with all not marked elements from this list.
     */
    public List<T> notMarkedElementsList() {
        return new MarkedList(false);
    }

    /**
     * Creates a collection that contains all marked elements. This collection is a view on this list and therefore
     * represents the state that this list holds as marked list.
     *
     * @return non-null collection with all marked elements from this list.
     */
    public Collection<T> markedElementsCollection() {
        return new MarkedCollection(true);
    }

    /**
     * Creates a collection that contains all not marked elements. This collection is a view on this list and therefore
     * represents the state that this list holds as marked list.
     *
     * @return non-null collection with all not marked elements from this list.
     */
    public Collection<T> notMarkedElementsCollection() {
        return new MarkedCollection(false);
    }

    /**
     * Creates an iterator over all marked elements of this list.
     *
     * @return non-null iterator over all marked elements from this list.
     */
    public Iterator<T> markedElements() {
        return new MarkerIterator(delegate.iterator()) {
            @Override
            protected boolean isValid(int i) {
                return bitSet.get(i++);
            }
        };
    }

    /**
     * Creates an iterator over all not marked elements of this list.
     *
     * @return non-null iterator over all not marked elements from this list.
     */
    public Iterator<T> notMarkedElements() {
        return new MarkerIterator(delegate.iterator()) {
            @Override
            protected boolean isValid(int i) {
                return !bitSet.get(i++);
            }
        };
    }

    /**
     * @return true if all elements are marked.
     */
    public boolean areAllElementsMarked() {
        // Also true for an empty list.
        return (size - bitSet.cardinality()) == 0;
    }

    /**
     * Clears all markers and set all elements back to not marked.
     */
    public void clearAllMarkers() {
        bitSet.clear();
    }

    /**
     * This list is read-only and throws</br>
     * {@link UnsupportedOperationException} for all element manipulations.
     */
    @Override
    public void clear() {
        throw new UnsupportedOperationException("This List is read-only.");
    }

    /**
     * This list is read-only and throws</br>
     * {@link UnsupportedOperationException} for all element manipulations.
     */
    @Override
    public T remove(int i) {
        throw new UnsupportedOperationException("This List is read-only.");
    }

    /**
     * This list is read-only and throws</br>
     * {@link UnsupportedOperationException} for all element manipulations.
     */
    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("This List is read-only.");
    }

    /**
     * This list is read-only and throws</br>
     * {@link UnsupportedOperationException} for all element manipulations.
     */
    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("This List is read-only.");
    }

    /**
     * This list is read-only and throws</br>
     * {@link UnsupportedOperationException} for all element manipulations.
     */
    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("This List is read-only.");
    }

    @Override
    public T get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Walks the delegate in order and counts positions, so that position i lines up with bit i.
     */
    private abstract class MarkerIterator extends AbstractLazyIterator<T> {

        private int i = 0;
        private final Iterator<T> iter;

        public MarkerIterator(final Iterator<T> iter) {
            this.iter = iter;
        }

        @Override
        public T calculateNext() {
            while (iter.hasNext()) {
                T tmp = iter.next();
                // The position advances for every element, returned or skipped.
                if (isValid(i++)) {
                    return tmp;
                }
                else {
                    // Each skipped element moves on to the next loop pass.
                    continue;
                }
            }
            return null;
        }

        protected abstract boolean isValid(int index);
    }

    private class MarkedList extends AbstractList<T> {

        private final boolean mark;

        public MarkedList(final boolean mark) {
            this.mark = mark;
        }

        /**
         * Each call is a linear scan. marker counts the matching positions seen so far. Example:
         * with bits false, true, true and mark true, index 1 returns the element at position 2.
         */
        @Override
        public T get(int index) {
            // search for the i-th marker.
            int marker = -1;
            for (int i = 0; i < size; ++i) {
                if (mark == bitSet.get(i)) {
                    ++marker;
                }
                if (marker == index) {
                    return delegate.get(i);
                }
            }
            // Thrown for a negative index or one at or beyond the number of matching elements.
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {
            // Reads the current bits, so the view follows later mark and clear calls.
            if (mark) {
                return bitSet.cardinality();
            }
            return size - bitSet.cardinality();
        }
    }

    private class MarkedCollection extends AbstractCollection<T> {

        private final boolean mark;

        public MarkedCollection(final boolean mark) {
            this.mark = mark;
        }

        @Override
        public Iterator<T> iterator() {
            // Built fresh from the current bits, so each new iterator sees the latest marks.
            return new MarkerIterator(delegate.iterator()) {
                @Override
                protected boolean isValid(int i) {
                    return (bitSet.get(i++)) == mark;
                }
            };
        }

        @Override
        public int size() {
            if (mark) {
                return bitSet.cardinality();
            }
            return size - bitSet.cardinality();
        }
    };
}
