package com.ibm.utilities.collections.cache;

/**
 * Interface for keys.
 * 
 */
public interface Key extends Cloneable
{
	/**
	 * Cloning always yields an unmodifiable key that stays fixed after capture.
	 */
	public UnmodifiableKey clone();
}
