/*
 * Enumerates an array in index order, with the size taken from the array length.
 */
package com.ibm.utilities.collections.enumerations;

import java.util.Arrays;

public class EnumArrayAdapter<E> extends EnumAdapter<E> {
	
	@SuppressWarnings("unchecked")
	public EnumArrayAdapter(E[] newArray) {
		super();
		internalList = Arrays.asList(newArray);		
		size = newArray.length;
		
	}

}
