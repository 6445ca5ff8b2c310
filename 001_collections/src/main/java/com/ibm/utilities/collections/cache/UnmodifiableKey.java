package com.ibm.utilities.collections.cache;

import com.ibm.utilities.collections.Unmodifiable;

/**
 * Interface for unmodifiable keys.
 * 
 */
public interface UnmodifiableKey extends Key, Unmodifiable
{
}
