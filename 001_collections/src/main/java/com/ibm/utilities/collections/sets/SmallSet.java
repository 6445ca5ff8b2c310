package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.maps.SmallMap;

/**
 * A class implementing a default version of a small Set which can only contain a few elements.
 * Upper limit of elements contains is not documented as it depends on the JVM, Java framework and sub class of SmallSet.
 * @param <T> the computed Set's contents type.
 * @deprecated use {@link com.ibm.utilities.collections.sets.Sets Sets} instead.
 */
@Deprecated
public class SmallSet<T> extends SetOnMap<T>
{

    /**
     * Default constructor.
     */
    public SmallSet()
    {
        // SmallMap is the delegate map; all set operations go through SetOnMap.
        super(new SmallMap<T, Object>());
    }

    /**
     * Initial size constructor (a-priori size request).
     * @param initial_size the number of elements initially expected in the set.
     * @pre initial_size is small enough
     */
    public SmallSet(final int initial_size)
    {
        // The initial size is passed straight to the SmallMap delegate.
        super(new SmallMap<T, Object>(initial_size));
    }

}
