package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.iterators.SingleElementListIterator;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Immutable set consisting of a single element. Its hash code is the element's, as the Set
 * contract requires.
 * @param <T> the element type.
 */
public class UnmodifiableSingleElementSet<T> extends AbstractUnmodifiableSet<T>
{
    private static final long serialVersionUID = 1L;

    /**
     * The single element in this set.
     */
    private final T element;

    public UnmodifiableSingleElementSet(final T element)
    {
        this.element = element;
    }

    @Override
    public UnmodifiableSingleElementSet<T> clone()
    {
        return this;
    }

    @Override
    public Enumeration<T> enumeration()
    {
        return new SingleElementListIterator<T>(element);
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fun) throws StlException
    {
        return fun.unFct(element);
    }

    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fun, final P parameter)
            throws StlException
    {
        return fun.unFct(element, parameter);
    }

    /**
     * Returns the single element in this set.
     * @return the single element in this set.
     */
    public T get()
    {
        return element;
    }

    @Override
    public Iterator<T> iterator()
    {
        return new SingleElementListIterator<T>(element);
    }

    @Override
    public int size()
    {
        return 1;
    }
}
