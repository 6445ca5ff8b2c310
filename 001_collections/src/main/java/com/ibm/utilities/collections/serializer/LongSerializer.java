/*
 * Parses strings back into Long values, null giving null, and inherits the toString-based writer.
 * Long.valueOf takes only an optional sign and decimal digits, so text such as "1.0" or values
 * outside long range throw NumberFormatException. SINGLETON is the only instance.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class LongSerializer extends AbstractSerializer implements Functional.Serializer<Long,String> {
	private static final class StringToObject implements Functional.UnaryOperator<String,Long> {		
		@Override
		public Long unFct(String aString) throws StlException {
			Long rv;
			if (aString == null) {
				rv = null;
			} else {
				rv = Long.valueOf(aString);
			}
			return rv;
		}
	}

	public static final LongSerializer SINGLETON = new LongSerializer();
    private static final StringToObject STRING_TO_OBJECT = new StringToObject();
	
	private LongSerializer() {
	}

	@Override
	public Functional.UnaryOperator<? super String,? extends Long> getDeserializer() {
		return STRING_TO_OBJECT;
	}
}
