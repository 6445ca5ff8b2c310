/*
 * Parses strings back into Double values, null giving null, and inherits the toString-based
 * writer. Double.valueOf reads what Double.toString writes, NaN and Infinity included, and throws
 * NumberFormatException on malformed text. The private constructor leaves SINGLETON as the only
 * instance.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class DoubleSerializer extends AbstractSerializer implements Functional.Serializer<Double,String> {
	private static final class StringToObject implements Functional.UnaryOperator<String,Double> {		
		@Override
		public Double unFct(String aString) throws StlException {
			Double rv;
			if (aString == null) {
				rv = null;
			} else {
				rv = Double.valueOf(aString);
			}
			return rv;
		}
	}

	public static final DoubleSerializer SINGLETON = new DoubleSerializer();
    private static final StringToObject STRING_TO_OBJECT = new StringToObject();
	
	private DoubleSerializer() {
	}

	@Override
	public Functional.UnaryOperator<? super String,? extends Double> getDeserializer() {
		return STRING_TO_OBJECT;
	}
}
