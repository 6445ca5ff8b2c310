/*
 * Supplies the writing half for the number serializers: one shared, stateless operator that turns
 * any object into its toString and maps null to null. Subclasses add only the parsing half.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

/**
 * @Immutable
 */
public abstract class AbstractSerializer {
	private static final class ObjectToString implements Functional.UnaryOperator<Object, String> {
		@Override
		public String unFct(Object aObject) throws StlException {
			String rv;
			if (aObject == null) {
				rv = null;
			} else {
				rv = aObject.toString();
			}
			return rv;
		}
	}

	private static final ObjectToString OBJECT_TO_STRING = new ObjectToString();
	
	public Functional.UnaryOperator<? super Object,? extends String> getSerializer() {
		return OBJECT_TO_STRING;
	}
}
