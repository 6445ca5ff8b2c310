package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.Modifiable;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;

import java.util.Enumeration;

/**
 * The base interface for collections.
 */
public interface Collection<T> extends java.util.Collection<T>,
	com.ibm.utilities.collections.Cloneable<Collection<T>>, Modifiable, Algorithm.ForEach<T>,
	Functional.UnaryCompare<T>
{
	/**
	 * Clones {@code this} collection.
	 * @return the clone
	 */
	public Collection<T> clone();
	
	/**
	 * Converts {@code this} into a Java enumeration.
	 * @return a Java enumeration of {@code this}
	 */
	public Enumeration<T> enumeration();
	
	/**
	 * Tests whether the collection has something that matches {@code o}.
	 * @param o a reference
	 * @return {@code true} if the collection has something that matches {@code o}
	 */
	public boolean unCmp(T o);
}
