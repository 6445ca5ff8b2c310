package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.iterators.LazyIterator;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An implementation of a Set on top of a List.
 * As this set is backed by a List the uniqueness of the elements are only checked when
 * an element is added to the set.
 */
public class SetOnList<E> extends AbstractSet<E>
{
    /**
     * A comparator that is based on the equals method. If calling the equals doesn't make sense, then
     * this comparator shouldn't be used.
     */
    private static final Comparator<Object> DEFAULT_COMP = new Comparator<Object>()
    {
        @Override
        public int compare(final Object o1, final Object o2)
        {
            // Identity is tested first, so two nulls compare as 0 before either branch below is
            // reached.
            if (o1 == o2)
            {
                //behavior specified in the comparator documentation.
                return 0;
            }
            if (o1 != null)
            {
                // Unequal elements always give 1, whatever the argument order, so this comparator
                // only tells equal from not equal and gives no ordering.
                return (o1.equals(o2)) ? 0 : 1;
            }
            // Here o1 is null and o2 is not, so the swapped call takes the non-null branch and
            // ends after one level, letting o2.equals(null) decide.
            return compare(o2, o1); // potential recursion (but through complicated path)
        }
    };

    /**
     * The list of elements that compose the Set.
     */
    private final List<E> list;

    /**
     * The comparator used to establish the uniqueness of the set elements.
     */
    private final Comparator<? super E> comparator;

    /**
     * Constructor. This implementation of the set uses the equals method for comparisons. 'null' is a single
     * element like any other.
     * @param list the list backing the Set.
     */
    public SetOnList(final List<E> list)
    {
        // DEFAULT_COMP is a Comparator of Object, so it fits the Comparator of any super type of
        // E.
        this(list, DEFAULT_COMP);
    }

    /**
     * Constructor.
     * @param list the list backing the Set.
     * @param comparator The comparator used to compare two elements of the list.
     */
    public SetOnList(final List<E> list, final Comparator<? super E> comparator)
    {
        // The list is stored as given, not copied; changes made directly to it show through this
        // set.
        this.list = list;
        this.comparator = comparator;
    }

    @Override
    public boolean add(final E e)
    {
        // Uniqueness on add is checked with the comparator, as size and the iterator do.
        if (contains(e))
        {
            // can't be added
            return false;
        }
        return list.add(e);
    }

    @Override
    public void clear()
    {
        list.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean contains(final Object o)
    {
        for (final E el : list)
        {
            if (equal(el, (E) o))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    @Override
    public Iterator<E> iterator()
    {
        return new SetOnListIterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(final Object o)
    {
        // Every element the comparator matches is removed, as the list may hold several.
        boolean removed = false;
        for (final Iterator<E> it = list.iterator(); it.hasNext();)
        {
            if (equal(it.next(), (E) o))
            {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Tells if two elements are equal or at least seen as equal by the set.
     * @param e1 the first element
     * @param e2 the second element
     * @return true if the elements are "equivalent"
     */
    private boolean equal(final E e1, final E e2)
    {
        return comparator.compare(e1, e2) == 0;
    }

    /**
     * Counts elements that are distinct under the comparator, in quadratic time. Example: [a, b,
     * a, a] gives c = 4; the first a finds two later matches, so size = 4 - 2 = 2.
     */
    @Override
    public int size()
    {
        final int c = list.size();
        int size = c;
        for (int i = 0; i < c; i++)
        {
            final E el1 = list.get(i);

            // Stays true only when no earlier element is equivalent, so each group of equivalent
            // elements is subtracted once, by its first member.
            boolean needToLookBefore = true;

            for (int j = 0; j < i; j++)
            {
                final E el2 = list.get(j);
                if (equal(el1, el2))
                {
                    needToLookBefore = false;
                    break;
                }
            }
            if (needToLookBefore)
            {
                for (int j = i + 1; j < c; j++)
                {
                    final E el2 = list.get(j);
                    if (equal(el1, el2))
                    {
                        size--;
                    }
                }
            }
        }
        return size;
    }

    /**
     * An iterator that iterates over the elements of a set.
     */
    private class SetOnListIterator implements LazyIterator<E>
    {
        /**
         * Index of the next element to be iterated.
         */
        private int idx = 0;

        /**
         * The next object available (or null).
         */
        private E iNextResolvedObject = null;

        /**
         * <code>true</code> if & only if the next object is also the last one to be iterated and it is null.
         */
        private boolean isNullObject = false;

        /**
         * A null field means either "not yet computed" or "the next element is null"; isNullObject
         * tells these two apart.
         */
        @Override
        public boolean hasNext()
        {
            // if already computed
            if ((iNextResolvedObject == null) && !isNullObject)
            {
                // must compute it
                iNextResolvedObject = calculateNext();
                // False only at the end of the list, where calculateNext returns null without
                // setting isNullObject.
                return (iNextResolvedObject != null) || isNullObject;
            }
            // next object already existing
            return true;
        }

        @Override
        public E next()
        {
            if (hasNext())
            {
                // The finally block clears the cached element after its value is taken, so the
                // next hasNext computes a fresh one.
                try
                {
                    return iNextResolvedObject;
                }
                finally
                {
                    iNextResolvedObject = null;
                    isNullObject = false;
                }
            }
            throw new NoSuchElementException();
        }

        @Override
        public E calculateNext()
        {
            final int c = list.size();
            // Past the end, null is returned and isNullObject stays false, so hasNext reports the
            // end.
            if (idx >= c)
            {
                return null;
            }
            // After the post-increment, idx - 1 is the position just read, so the loop below
            // checks only earlier positions.
            final E el1 = list.get(idx++);

            // checking if this element has been already seen
            for (int i = 0; i < idx - 1; i++)
            {
                final E el2 = list.get(i);
                // An element equivalent to an earlier one was already returned; the recursive call
                // moves on to the next index.
                if (equal(el2, el1))
                {
                    // already returned, let's skip
                    return calculateNext();
                }
            }
            // Marks a real null element, so hasNext does not read it as the end.
            if (el1 == null)
            {
                isNullObject = true;
            }
            // element found
            return el1;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("This iterator is read-only.");
        }
    }
}
