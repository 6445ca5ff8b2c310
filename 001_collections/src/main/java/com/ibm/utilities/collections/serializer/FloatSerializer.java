/*
 * Parses strings back into Float values, null giving null, and inherits the toString-based writer.
 * Float.valueOf reads what Float.toString writes, NaN and Infinity included, and throws
 * NumberFormatException on malformed text. The private constructor leaves SINGLETON as the only
 * instance.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class FloatSerializer extends AbstractSerializer implements Functional.Serializer<Float,String> {
	private static final class StringToObject implements Functional.UnaryOperator<String,Float> {		
		@Override
		public Float unFct(String aString) throws StlException {
			Float rv;
			if (aString == null) {
				rv = null;
			} else {
				rv = Float.valueOf(aString);
			}
			return rv;
		}
	}

	public static final FloatSerializer SINGLETON = new FloatSerializer();
    private static final StringToObject STRING_TO_OBJECT = new StringToObject();
	
	private FloatSerializer() {
	}

	@Override
	public Functional.UnaryOperator<? super String,? extends Float> getDeserializer() {
		return STRING_TO_OBJECT;
	}
}
