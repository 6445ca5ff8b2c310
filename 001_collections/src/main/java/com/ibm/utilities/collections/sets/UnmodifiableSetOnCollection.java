/*
 * Wraps a collection so it can be used as an UnmodifiableSet. Membership, size, equality, hashing,
 * string form and array copies are all passed straight to the wrapped collection, and traversal
 * wraps its iterator in a SetIterator built on AbstractUnmodifiableIterator. Both forEach variants
 * use the collection's own ForEach implementation when it has one, and otherwise fall back to the
 * generic Algorithm.for_each over the collection. Because the collection is held by reference,
 * later changes to it show through this view.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.iterators.AbstractUnmodifiableIterator;
import com.ibm.utilities.collections.iterators.EmptyIterator;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class allows to represent an UnmodifiableSet on top of a Set, Collection, Iterator...
 * @param <T> the set's map element type.
 */
public class UnmodifiableSetOnCollection<T> extends AbstractUnmodifiableSet<T> implements UnmodifiableSet<T>
{
    /**
     * The collection (or set) delegate behind.
     */
    private final Collection<? extends T> setDelegate;
    /**
     * The delegate itself if it implements {@link Algorithm.ForEach}, otherwise null.
     */
    private final Algorithm.ForEach<? extends T> forEachDelegate;

    /**
     * Concrete definition for the map iterator.
     * @param <T> the set's map element type.
     */
    private static final class SetIterator<T> extends AbstractUnmodifiableIterator<T> implements Enumeration<T>
    {
        /**
         * The underlying iterator.
         */
        private final Iterator<? extends T> delegate;

        /**
         * Constructor.
         * @param delegate the iterator's delegate.
         */
        private SetIterator(final Iterator<? extends T> delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public boolean hasMoreElements()
        {
            // Delegating to hasNext means the Enumeration and Iterator methods share one cursor on
            // the delegate iterator, so mixing them still yields each element once.
            return hasNext();
        }

        @Override
        public boolean hasNext()
        {
            return delegate.hasNext();
        }

        @Override
        public T next()
        {
            return delegate.next();
        }

        @Override
        public T nextElement()
        {
            return next();
        }

    }


    /**
     * Constructor.
     * @param setDelegate the collection (set) used to create the unmodifiable view.
     */
    public UnmodifiableSetOnCollection(final Collection<? extends T> setDelegate)
    {
        assert setDelegate != null;
        this.setDelegate = setDelegate;
        // The ForEach check runs once here, so the forEach methods only test a field for null
        // instead of repeating the instanceof on each call.
        if (this.setDelegate instanceof Algorithm.ForEach<?>)
        {
            forEachDelegate = (Algorithm.ForEach<? extends T>) this.setDelegate;
        }
        else
        {
            forEachDelegate = null;
        }
    }

    @Override
    public UnmodifiableSet<T> clone()
    {
        // No copy is made: the clone is this same view, so it still tracks any later change to the
        // wrapped collection.
        return this;
    }

    @Override
    public boolean contains(final Object o)
    {
        return setDelegate.contains(o);
    }

    @Override
    public boolean containsAll(final Collection<?> p)
    {
        return setDelegate.containsAll(p);
    }

    @Override
    public Enumeration<T> enumeration()
    {
        if (isEmpty())
        {
            // For an empty collection a shared empty iterator is returned and no delegate iterator
            // is created.
            return EmptyIterator.<T> singleton();
        }
        return new SetIterator<T>(setDelegate.iterator());
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        // Apart from the identity shortcut, equality follows the wrapped collection's equals rule,
        // so a list delegate compares by list rules rather than set rules.
        return setDelegate.equals(obj);
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> op) throws StlException
    {
        if (forEachDelegate != null)
        {
            // A collection such as SetOnMap supplies its own traversal, for example over its key
            // set, instead of going through the generic iterator loop below.
            return forEachDelegate.forEach(op);
        }
        return Algorithm.for_each(setDelegate, op);
    }

    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> op,
            final P parameter) throws StlException
    {
        if (forEachDelegate != null)
        {
            return forEachDelegate.forEach(op, parameter);
        }
        return Algorithm.for_each(setDelegate, op, parameter);
    }

    @Override
    public int hashCode()
    {
        return setDelegate.hashCode();
    }

    @Override
    public boolean isEmpty()
    {
        return setDelegate.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        // The same empty shortcut as in enumeration applies: the emptiness test runs before the
        // delegate's iterator is requested.
        if (isEmpty())
        {
            return EmptyIterator.<T> singleton();
        }
        return new SetIterator<T>(setDelegate.iterator());
    }

    @Override
    public int size()
    {
        return setDelegate.size();
    }

    @Override
    public Object[] toArray()
    {
        return setDelegate.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a)
    {
        // Array allocation, null-termination and any ArrayStoreException all follow the wrapped
        // collection's toArray contract.
        return setDelegate.<E> toArray(a);
    }

    @Override
    public String toString()
    {
        return setDelegate.toString();
    }
}
