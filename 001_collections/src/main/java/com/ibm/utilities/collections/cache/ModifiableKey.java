package com.ibm.utilities.collections.cache;

import com.ibm.utilities.collections.Modifiable;

/**
 * Interface for modifiable keys.
 * 
 */
public interface ModifiableKey extends Key, Modifiable
{
}
