package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A class implementing a default version of a Set on top of a Map<T, Object> delegate. Derivatives of
 * SetOnMap should have a constructor like: "public AddressBook()
 * {
 * super(new Hashtable<IMailAdress, Object>());
 * }".
 * 
 * @param <T> the computed Set's contents type.
 * @deprecated use {@link com.ibm.utilities.collections.sets.Sets Sets} instead.
 */
@Deprecated
public class SetOnMap<T> extends AbstractSet<T> implements Algorithm.ForEach<T>, Functional.UnaryOperator<T, Boolean>
{

    /**
     * This static final attribute is a sentinel Object used as a value in the delegate.
     */
    private static final Object PRESENT = new Object();

    /**
     * The Map delegate containing the set.
     */
    private final Map<T, Object> delegate;

    /**
     * Cache of this.delegate.keySet() view.
     */
    private final java.util.Set<T> keySet;

    /**
     * Constructor.
     * @param delegate the delegate to use.
     */
    public SetOnMap(final Map<T, Object> delegate)
    {
        this.delegate = delegate;
        // keySet() is a live view of the map, so this cached reference always reflects later
        // changes to the delegate.
        keySet = this.delegate.keySet();
    }

    @Override
    public boolean add(final T t)
    {
        // Every stored value is PRESENT, so a null previous value means the key was absent and has
        // just been added.
        return delegate.put(t, PRESENT) == null;
    }

    @Override
    public void clear()
    {
        delegate.clear();
    }

    @Override
    public boolean contains(final Object o)
    {
        return keySet.contains(o);
    }

    @Override
    public boolean containsAll(final Collection<?> p)
    {
        return keySet.containsAll(p);
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> operation) throws StlException
    {
        return Algorithm.for_each(keySet, operation);
    }

    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P parameter) throws StlException
    {
        return Algorithm.for_each(keySet, operation, parameter);
    }

    @Override
    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        return keySet.iterator();
    }

    @Override
    public boolean remove(final Object o)
    {
        // Returns true only if the key was present, since PRESENT is the only value ever stored.
        return delegate.remove(o) == PRESENT;
    }

    @Override
    public boolean removeAll(final Collection<?> c)
    {
        // Removing through the key set view removes the matching map entries.
        return keySet.removeAll(c);
    }

    @Override
    public boolean retainAll(final Collection<?> c)
    {
        return keySet.retainAll(c);
    }

    @Override
    public int size()
    {
        return delegate.size();
    }

    @Override
    public Boolean unFct(final T p) throws StlException
    {
        // Lets this set be passed as the operator of another collection's forEach to collect its
        // elements.
        add(p);
        // keep searching
        return Boolean.TRUE;
    }

}
