package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.collections.EmptyCollection;
import com.ibm.utilities.collections.sets.EmptySet;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.RandomAccess;

/**
 * A list with no entries.
 * <p/>
 * A shared instance is available through {@link #singleton()}, and
 * deserialisation resolves to that instance.
 * 
 * @param <V>   base class of elements
 */
public class EmptyList<V>
     extends EmptySet<V>
     implements UnmodifiableList<V>, EmptyCollection<V>, RandomAccess 
{
    private static final EmptyList SINGLETON = new EmptyList();

    /**
     * Returns the singleton instance of this class.
     * 
     * @param <V>   base class of elements
     * 
     * @return      the singleton instance of this class
     */
    @SuppressWarnings("unchecked")
    public static <V> EmptyList<V> singleton() { return SINGLETON; }
    
    private static final long serialVersionUID = 1L;

    @Override
    public int hashCode() { return 1; }
    
    private Object readResolve() throws ObjectStreamException {
        // Every deserialised instance is replaced by SINGLETON, so the shared instance stays the
        // only one in use.
        return SINGLETON;
    }

    /**
     * Nothing is written, since readResolve discards the object that is read back.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        // No fields to serialize
    }
}
