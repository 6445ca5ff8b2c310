package com.ibm.utilities.collections.enumerations;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class EnumAdapter<E> implements Enumeration<E> {
	
	protected List<E> internalList = null;
	/**
	 * Subclasses set size once; later changes to the list are not seen by hasMoreElements.
	 */
	protected int size = 0;
	protected int cursor = 0;
	
	/**
	 * Looks for more elements in the enumeration.
	 * @return boolean.
	 */
	public boolean hasMoreElements() {
		return (cursor < size);		
	}

	/**
	 * Retrieves the next element from the enumeration.
	 * @return next Enumeration element.
	 */
	public E nextElement() {
		if (cursor >= size ) {
			throw new NoSuchElementException("Out of range.");
		}
		E o = null;
		o = this.internalList.get(cursor);
		cursor++;
		return o;
	}	
	
   /**
    * Ignores the cursor; throws IndexOutOfBoundsException on an empty list.
    */
   public E getFirst () {
      return internalList.get (0);
   }

   public E getLast () {
      return internalList.get (size - 1);
   }

}
