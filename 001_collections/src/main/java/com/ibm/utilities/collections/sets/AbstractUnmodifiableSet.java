package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.collections.AbstractUnmodifiableCollection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * Helpful abstract base class for unmodifiable sets: equals and hashCode follow the
 * {@link java.util.Set} contract.
 * @param <T> the set element's type.
 */
public abstract class AbstractUnmodifiableSet<T> extends AbstractUnmodifiableCollection<T> implements UnmodifiableSet<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public abstract UnmodifiableSet<T> clone();

    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof java.util.Set))
        {
            return false;
        }
        final Collection<?> c = (Collection<?>) o;
        try
        {
            return c.size() == size() && containsAll(c);
        }
        catch (ClassCastException e)
        {
            // An element of the other type cannot be in this set.
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // The sum of the element hashes, with null counting 0.
        int hashCode = 0;
        for (final T t : this)
        {
            hashCode += Objects.hashCode(t);
        }
        return hashCode;
    }

    /**
     * Declared here because subclasses that are also lists inherit unrelated defaults.
     */
    @Override
    public Spliterator<T> spliterator()
    {
        return Spliterators.spliterator(this, Spliterator.DISTINCT);
    }
}
