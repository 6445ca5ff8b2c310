package com.ibm.utilities.collections.sets;

import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * An unmodifiable and empty {@link SortedSet} that keeps the comparator it was made for.
 * @param <T> the set element's type.
 */
public class EmptySortedSet<T> extends EmptySet<T> implements UnmodifiableSortedSet<T>
{
    private static final long serialVersionUID = 1L;

    private final Comparator<? super T> comparator;

    public EmptySortedSet(final Comparator<? super T> comparator)
    {
        this.comparator = comparator;
    }

    @Override
    public EmptySortedSet<T> clone()
    {
        // Not the shared empty set, which would lose the comparator.
        return this;
    }

    @Override
    public Comparator<? super T> comparator()
    {
        return comparator;
    }

    @Override
    public T first()
    {
        throw new NoSuchElementException();
    }

    @Override
    public SortedSet<T> headSet(final T toElement)
    {
        return this;
    }

    @Override
    public T last()
    {
        throw new NoSuchElementException();
    }

    @Override
    public SortedSet<T> subSet(final T fromElement, final T toElement)
    {
        return this;
    }

    @Override
    public SortedSet<T> tailSet(final T fromElement)
    {
        return this;
    }
}
