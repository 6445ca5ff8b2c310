/*
 * Enumerates a list whose size is read once, so elements added later are never reached.
 */
package com.ibm.utilities.collections.enumerations;

import java.util.List;

public class EnumListAdapter<E> extends EnumAdapter<E> {
	
	public EnumListAdapter(List<E> list) {
		super();
		internalList = list;		
		size = list.size();
	}

}
