package com.ibm.utilities.collections.lists;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * An iterator over an {@link InternalArrayList}. Used by
 * {@link InternalArrayList} to implement the {@link ListIterator}
 * and {@link Iterator} methods for lists.
 * <p/>
 * A "current index" is maintained such that after iterating elements,
 * the current index is the last element iterated over, and a call to
 * {@link #remove()} will result in the removal of removing that element.
 * At start, the current index is -1, and calling {@link #remove()} will
 * result in an exception.  Similarly, empty iterators also throw an
 * exception when {@link #remove()} is called.
 * 
 * @param <T> type of elements in the list
 */
public class InternalListIterator<T>
    implements ListIterator<T>, Iterator<T>
{
    /**
     * The parent list to iterate over.
     */
    private final InternalArrayList<T> parent;

    /**
     * Index of the element to be returned by the next call to {@link #next()}.
     */
    private int idx;

    /**
     * Index one past the last element to be iterated.
     */
    private int lastIdx;
    
    /**
     * The last index that the iterator returned, or -1 if there is none.
     * After retrieving <tt>i</tt> elements using {@link #next()}, it should be <tt>i-1</tt>.
     * After retrieving <tt>i</tt> elements using {@link #previous()}, it should
     * be <tt>i</tt>.
     * <p/>
     * If the internal list of elements is modified in a way other than
     * through the iterator, this will now be invalid.  However, the
     * iterator itself cannot take this into account, so the client
     * must ensure the iterator is the only one modifying the list
     * of elements.
     */
    private int modIdx;

    /**
     * Creates an {@link InternalListIterator} on the specified
     * list, and initialised to skip the first <tt>startIdx</tt>
     * elements, with elements being returned <tt>nbrElements</tt>.
     * <p/>
     * Prior to construction, elements 0 to (startIdx-1) can be thought
     * of as holding valid elements of the list. (<tt>parent</tt> has more elements).
     * 
     * @param startIdx     index to start iterating from
     * @param nbrElements  number of elements to return through the iterator
     * @param parent       parent list to actually iterate over
     */
    public InternalListIterator(final int startIdx, final int nbrElements, final InternalArrayList<T> parent)
    {
        this.idx = startIdx;
        this.parent = parent;
        // lastIdx is an absolute end index. Example: start 2 with 3 elements gives 5, covering
        // indices 2..4.
        lastIdx = this.idx + nbrElements;
        modIdx = -1;
    }
    
    /**
     * Adds the given object to the list.
     * <p/>
     * When the list is empty, it can be called before any iterations
     * to insert a first element. The iterator can then be iterated or
     * retrieved using {@link #previous()} safely.  Thereafter, the
     * methods are well behaved.
     * <p/>
     */
    public void add(final T object)
    {
        // Inserts before the next element and steps past it, so next() still returns the same
        // element. The end moves up by one to stay on the last element.
        parent.add(idx++, object);
        lastIdx++;
        modIdx = -1;
    }

    /**
     * See {@link Iterator#hasNext()}.
     */
    public boolean hasNext() { return idx < lastIdx; }
    
    /**
     * See {@link ListIterator#hasPrevious()}.
     */
    public boolean hasPrevious() { return idx > 0; }

    /**
     * See {@link Iterator#next()}.
     */
    public T next()
    {
        if (idx >= lastIdx)
            throw new NoSuchElementException();
        else
        {
            // Records the index before it advances, so remove() deletes the element just returned.
            modIdx = idx;
            return parent.get(idx++);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int nextIndex() { return idx; }

    /**
     * See {@link ListIterator#previous()}.
     */
    public T previous()
    {
        // Checks against 0, not the start index, so previous() can move back before the range the
        // iterator was built with.
        if (idx <= 0)
            throw new NoSuchElementException();
        else
        {
            final T result = parent.get(--idx);
            // Recorded after the step back, so modIdx equals idx after previous().
            modIdx = idx;
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int previousIndex() { return idx-1; }

    /**
     * See {@link Iterator#remove()}.
     */
    public void remove()
    {
        if (modIdx < 0)
            throw new IllegalStateException();
        parent.remove(modIdx);
        lastIdx--;
        // After next() the removed slot lies before the cursor, so the cursor steps back. After
        // previous() modIdx equals idx and the cursor stays.
        if (modIdx < idx)
            idx--;
        // Reset so a second remove() without a new next() or previous() throws
        // IllegalStateException.
        modIdx = -1;
    }

    /**
     * See {@link ListIterator#set(Object)}.
     */
    public void set(final T object)
    {
        if (modIdx < 0)
            throw new IllegalStateException();
        parent.set(modIdx, object);
    }
}
