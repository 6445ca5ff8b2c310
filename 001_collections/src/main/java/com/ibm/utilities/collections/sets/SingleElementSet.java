package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.iterators.SingleElementListIterator;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * An implementation of a Set that can only contain at most one element at a time.
 * 
 * @param <E> The type of the element possibly present in the singletonSet.
 */
public class SingleElementSet<E> implements java.util.Set<E>
{

    /**
     * The element possibly present in the singletonSet.
     */
    private E element;

    /**
     * Default constructor.
     */
    public SingleElementSet()
    {
        // A null element means the set is empty, so null can never be held as a member.
        element = null;
    }

    /**
     * Compares the specified object with this set for equality.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof java.util.Set<?>)
        {
            final java.util.Set<?> other = (java.util.Set<?>) obj;

            // An empty set equals any other empty set.
            if (element == null)
            {
                return other.isEmpty();
            }

            // Sizes other than 1 can't match a set holding one element.
            if (other.size() == 1)
            {
                final Iterator<?> iterator = other.iterator();
                assert iterator.hasNext();
                return element.equals(iterator.next());
            }
        }
        return false;
    }

    /**
     * Gives the hash code for the set. It is by definition, the element's hash code.
     */
    @Override
    public int hashCode()
    {
        // Matches the Set contract, where the hash code is the sum of element hashes: 0 for empty,
        // the element's own hash for one element.
        return (element == null) ? 0 : element.hashCode();
    }

    @Override
    public String toString()
    {
        return "SingleElementSet(" + element + ")";
    }


    /************************
     * * Collection methods **
     ************************/

    @Override
    public int size()
    {
        return (element == null) ? 0 : 1;
    }

    /**
     * Ensures that this collection contains the specified element.
     */
    @Override
    public boolean add(final E element)
    {
        // Returns false when the new element equals the one already held; throws for any other element.
        if (this.element != null)
        {
            if (this.element.equals(element))
            {
                return false;
            }
            throw new IllegalArgumentException("the SingletonList can only contain one element");
        }
        // Adding null leaves the set empty, yet true is still returned.
        this.element = element;
        return true;
    }

    /**
     * Adds all of the elements in the specified collection to this collection.
     */
    @Override
    public boolean addAll(final Collection<? extends E> collection)
    {
        // An empty collection changes nothing, and more than one element is rejected before
        // anything is added.
        final int size = collection.size();
        if (size == 0)
        {
            return false;
        }
        if (size > 1)
        {
            throw new IllegalArgumentException("the SingletonList can only contain one element");
        }
        return add(collection.iterator().next());
    }

    @Override
    public void clear()
    {
        element = null;
    }

    @Override
    public boolean contains(final Object o)
    {
        return (element != null) ? element.equals(o) : false;
    }

    /**
     * Returns true if this collection contains all of the elements in the specified collection.
     */
    @Override
    public boolean containsAll(final Collection<?> collection)
    {
        // Every element of the collection is checked against the held element.
        for (final Object o : collection)
        {
            if (!contains(o))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return element == null;
    }

    /**
     * Returns an iterator over the elements in this collection.
     */
    @Override
    public Iterator<E> iterator()
    {
        return (element == null) ? Collections.<E> emptyIterator() : new SingleElementListIterator<E>(element);
    }

    @Override
    public boolean remove(final Object o)
    {
        if ((element != null) && element.equals(o))
        {
            element = null;
            return true;
        }
        return false;
    }

    /**
     * Removes all this collection's elements that are also contained in the specified collection.
     */
    @Override
    public boolean removeAll(final Collection<?> collection)
    {
        // Any element of the collection equal to the held element removes it.
        for (final Object o : collection)
        {
            if (remove(o))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retains only the elements in this collection that are contained in the specified collection.
     */
    @Override
    public boolean retainAll(final Collection<?> collection)
    {
        return false;
    }

    /**
     * Follows the contract specified in {@link java.util.Collection#toArray()}.
     */
    @Override
    public Object[] toArray()
    {
        if (element == null)
        {
            return new Object[0];
        }
        return new Object[] { element };
    }

    /**
     * Follows the contract specified in {@link java.util.Collection#toArray(Object[])}.
     * @param array the array into which the elements of this collection are to be stored.
     * @return the array containing the elements of this collection
     * @throws ArrayStoreException if the runtime type of any element in this collection prevents it from being stored
     *             in the specified collection
     */
    @Override
    public <T> T[] toArray(T[] array)
    {
        // Emptiness is computed once and passed in, so the helper's checks all see the same state.
        return internalToArray(element != null, array);
    }

    /**
     * Internal version of toArray.
     * @param notEmpty <code>true</code> if this is not an empty set.
     * @param array the array into which the elements of this collection are to be stored.
     * @return the array containing the elements of this collection.
     * @throws ArrayStoreException if the runtime type of any element in this collection prevents it from being stored
     *             in the specified collection.
     */
    private <T> T[] internalToArray(final boolean notEmpty, final T[] array)
    {
        // Used in case of single element collection.
        assert array != null;
        assert notEmpty == (element != null);
        final Object[] result;
        // A zero-length array can't hold the element, so a new array of the same component type
        // with length 1 is made. Example: a String[0] argument gives a String[1] result.
        if (notEmpty && (array.length == 0))
        {
            //will copy into the result.
            result = (Object[]) Array.newInstance(array.getClass().getComponentType(), 1);
        }
        else
        {
            // An empty set, or an array of length 1 or more, uses the caller's array directly.
            result = array;
        }
        if (notEmpty)
        {
            // A component type that can't hold the element throws ArrayStoreException here.
            result[0] = element;
        }
        //will throw the ArrayStoreException specified in the contract.
        return (T[]) result;
    }
}
