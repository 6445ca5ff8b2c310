/*
 * Parses strings back into Integer values, null giving null, and inherits the toString-based
 * writer. Integer.valueOf takes only an optional sign and decimal digits, so text such as "1.0" or
 * values outside int range throw NumberFormatException. SINGLETON is the only instance.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class IntSerializer extends AbstractSerializer implements Functional.Serializer<Integer,String> {
	private static final class StringToObject implements Functional.UnaryOperator<String,Integer> {		
		@Override
		public Integer unFct(String aString) throws StlException {
			Integer rv;
			if (aString == null) {
				rv = null;
			} else {
				rv = Integer.valueOf(aString);
			}
			return rv;
		}
	}

	public static final IntSerializer SINGLETON = new IntSerializer();
    private static final StringToObject STRING_TO_OBJECT = new StringToObject();
	
	private IntSerializer() {
	}

	@Override
	public Functional.UnaryOperator<? super String,? extends Integer> getDeserializer() {
		return STRING_TO_OBJECT;
	}
}
