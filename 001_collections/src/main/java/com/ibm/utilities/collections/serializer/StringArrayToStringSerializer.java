/*
 * Encodes a string array, null items included, as one string and decodes it back. The output is
 * the array length minus one in decimal, then each item preceded by a one-character separator.
 * Within an item, that separator and an escape character are written as the escape plus a digit
 * code, and null as the escape plus its own code. The separator and escape for each item come from
 * a table of printable non-digit characters, picked by a running hash that starts at the array
 * length and folds in every item. arrayToString and stringToArray must therefore advance that hash
 * in the same way.
 */
package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.hash.Hash;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class StringArrayToStringSerializer implements Functional.Serializer<String[],String> {
	private final class Deserializer implements Functional.UnaryOperator<String,String[]> {
		@Override
		public String[] unFct(String aString) throws StlException {
			return stringToArray(aString);
		}
	}
	
	private final class Serializer implements Functional.UnaryOperator<String[],String> {
		@Override
		public String unFct(String[] aArray) throws StlException {
			return arrayToString(aArray);
		}
	}
	
	private static final String[] EMPTY_ARRAY = new String[0];
	private static final String EMPTY_STRING = "";
	/**
	 * The escape codes are digits, which the table never holds, so a code character can never be
	 * taken for a separator when items are split.
	 */
	private static final char ESCAPE_ESCAPE = '1';
	private static final char ESCAPE_NULL = '2';
	private static final char ESCAPE_SEPARATOR = '0';
	
	/**
	 * Candidate separator and escape characters: printable ASCII characters other than digits.
	 */
	private static final char[] ESCAPE_SEPARATORS = StringArrayToStringSerializer.generateSeparators();
	
	private static final char[] generateSeparators() {
		StringBuilder b = new StringBuilder();
		for (char curr = 32, len = 127; curr < len; curr++) { // this loop dodges all non-modifier and non-printing characters
			if (!StringArrayToStringSerializer.isDigit(curr)) {
				b.append(curr);
			}
		}
		// The loop covers 95 characters and drops the 10 digits, which leaves 85 candidates.
		String candidates = b.toString();
		assert (candidates.indexOf(ESCAPE_SEPARATOR) < 0);
		assert (candidates.indexOf(ESCAPE_ESCAPE) < 0);
		assert (candidates.indexOf(ESCAPE_NULL) < 0);
		
		return candidates.toCharArray();
	}
	
	/**
	 * Maps any hash, negative ones included, to a table index. Java's remainder of a negative
	 * value lies between -(len-1) and 0, so negating it stays in range. For example, -86 gives
	 * remainder -1 and index 1.
	 */
	private static final char getChar(int aI) {
		int indx;
		int len = ESCAPE_SEPARATORS.length;
		if (aI >= 0) {
			indx = aI % len;
		} else {
			indx = -(aI % len);
		}
		
		return ESCAPE_SEPARATORS[indx];
	}
	
	/**
	 * Every caller passes the string length as the default, so "not found" sorts after every real
	 * position and two search results can be compared directly.
	 */
	private static final int indexOf(char aChar, String aStr, int aFrom, int aDefualt) {
		int rv = aStr.indexOf(aChar, aFrom);
		if (rv < 0) {
			rv = aDefualt;
		}
		
		return rv;
	}
	
	/**
	 * Returns where the length prefix ends; the prefix stops at the first separator because no
	 * separator is a digit.
	 */
	private static final int indexOfNonDigit(String aStr, int aLen) {
		for (int i = 0; i < aLen; i++) {
			char ch = aStr.charAt(i);
			if (!isDigit(ch)) {
				return i;
			}
		}
		return aLen;
	}
	
	private static final boolean isDigit(char aChar) {
		return (aChar >= '0') && (aChar <= '9');
	}
		
	public static final StringArrayToStringSerializer SINGLETON = new StringArrayToStringSerializer();
	
	private final Deserializer deserializer;
	private final Serializer serializer;
	
	public StringArrayToStringSerializer() {
		this.deserializer = new Deserializer();
		this.serializer = new Serializer();
	}
	
	/**
	 * For example, {"a!b"} gives prefix 0 and h 1, so the separator is '!' (index 1) and the
	 * escape is '"' (index 2). The inner '!' becomes '"0', which yields 0!a"0b, while {null}
	 * yields 0!"2.
	 */
	private final String arrayToString(String[] aArray) {
		String rv;
		if (aArray == null) {
			rv = null;
		} else {
			int len = aArray.length;
			if (len == 0) {
				rv = StringArrayToStringSerializer.EMPTY_STRING;
			} else {				
				StringBuilder b = new StringBuilder();
				b.append(len-1); // the deserializer adds the one back to recover the original length.
				
				// h starts at the array length, as in stringToArray, so both sides pick the same
				// characters.
				int h = len;
				char separator = StringArrayToStringSerializer.getChar(h);
				
				for (int i = 0; i < len; i++) {
					// Writes the character that closes the previous item; before the first item it
					// is only a marker that the reader skips.
					b.append(separator);
					// From here on, separator is the character that will close this item, so this
					// item must escape it.
					separator = StringArrayToStringSerializer.getChar(h);
					char escape = StringArrayToStringSerializer.getChar(h+1);
					
					String curr = aArray[i];
					if (curr == null) {
						b.append(escape).append(StringArrayToStringSerializer.ESCAPE_NULL);						
					} else {						
						int pos = 0;
						int currLen = curr.length();
						
						// Each loop step copies up to whichever of the two characters comes first
						// and escapes it; once neither remains, it copies the rest.
						int separatorIndx = StringArrayToStringSerializer.indexOf(separator, curr, pos, currLen);
						int escapeIndx =  StringArrayToStringSerializer.indexOf(escape, curr, pos, currLen);
						
						while (pos < currLen) {
							if (separatorIndx < escapeIndx) {
								b.append(curr, pos, separatorIndx).append(escape).append(StringArrayToStringSerializer.ESCAPE_SEPARATOR);
								
								pos = separatorIndx+1;
								separatorIndx =  StringArrayToStringSerializer.indexOf(separator, curr, pos, currLen);
							} else if (escapeIndx < separatorIndx) {
								b.append(curr, pos, escapeIndx).append(escape).append(StringArrayToStringSerializer.ESCAPE_ESCAPE);
								
								pos = escapeIndx+1;
								escapeIndx =  StringArrayToStringSerializer.indexOf(escape, curr, pos, currLen);								
							} else {
								b.append(curr, pos, currLen);
								pos = currLen;
							}							
						}
					}
					// The original item, null included, is hashed; the reader hashes the decoded
					// item, which is equal after a round trip.
					h = Hash.hash(h, curr);
				}
				rv = b.toString();
			}
		}
		return rv;
	}
	
	@Override
	public Functional.UnaryOperator<? super String,? extends String[]> getDeserializer() {
		return this.deserializer;
	}

	@Override
	public Functional.UnaryOperator<? super String[],? extends String> getSerializer() {
		return this.serializer;
	}
	
	/**
	 * Decoding 0!a"0b: the prefix 0 means one item, '!' is skipped, no later '!' exists, and '"0'
	 * becomes '!' again, which yields {"a!b"}.
	 */
	private final String[] stringToArray(String aString) {
		String[] rv;
		if (aString == null) {
			rv = null;
		} else {
			if (aString.isEmpty()) {
				rv = StringArrayToStringSerializer.EMPTY_ARRAY;
			} else {
				// The buffer is created only once an item needs unescaping, and is reset and
				// reused after that.
				StringBuilder b = null;
				int len = aString.length();
				int end = StringArrayToStringSerializer.indexOfNonDigit(aString, len);
				
				// A string that doesn't begin with a digit, or a prefix too large for an int,
				// makes parseInt throw NumberFormatException.
				int storedLen = Integer.parseInt(aString.substring(0, end));
				if ((storedLen < 0) || (storedLen >= len - end)) {
					// every item is preceded by one separator, so the length cannot exceed the remaining characters.
					throw new IllegalArgumentException("Invalid array length: " + storedLen);
				}
				int initialLen = storedLen+1; // add back the one subtracted from the length.
				rv = new String[initialLen];
				int i = 0, h = initialLen;
				
				while (end < len) {					
					if (i >= initialLen) {
						throw new IllegalArgumentException("More items than the declared length: " + initialLen);
					}
					// The skipped character is the previous item's terminator or the leading
					// marker, and it isn't checked.
					++end; // dodge leading separator
					char separator = StringArrayToStringSerializer.getChar(h);
					char escape = StringArrayToStringSerializer.getChar(h+1);						
					// The item ends at the first raw occurrence of its separator, since escaped
					// ones never appear raw, or at the end of the string.
					int currEnd = StringArrayToStringSerializer.indexOf(separator, aString, end, len);
					String curr = aString.substring(end, currEnd);
					end = currEnd;

					int currLen = curr.length();
					int currEscapeIndx = StringArrayToStringSerializer.indexOf(escape, curr, 0, currLen);
					// An index equal to currLen means the item has no escapes and is kept as read.
					if (currEscapeIndx < currLen) {
						if ((currEscapeIndx == 0) && (currLen > 1) && (curr.charAt(1) == StringArrayToStringSerializer.ESCAPE_NULL)) {
							curr = null; // an escape followed by the null marker encodes a null string.
						} else {
							// prep and init the buffer; reuse buffer if instantiated
							if (b == null) {
								b = new StringBuilder();
							} else {
								b.setLength(0);
							}
							
							int currPos = 0;
							while (currPos < currLen) {								
								// The post-increment skips the escape character itself, so an
								// escape at the very end is simply dropped.
								b.append(curr, currPos, currEscapeIndx++);
									
								if (currEscapeIndx < currLen) {
									// not truncated, char exists
									int ch = curr.charAt(currEscapeIndx++);
									if (ch == StringArrayToStringSerializer.ESCAPE_SEPARATOR) {
										b.append(separator);
									} else if (ch == StringArrayToStringSerializer.ESCAPE_ESCAPE) {
										b.append(escape);
									}
									// other escape codes are dropped

									currPos = currEscapeIndx;
									currEscapeIndx = StringArrayToStringSerializer.indexOf(escape, curr, currPos, currLen);
								} else {
									// no further escape; the rest has been appended
									currPos = currEscapeIndx;
								}
							}

							// create the new string
							curr = b.toString();
						}	
					}
					
					rv[i++] = curr;
					// Hashing the decoded item reproduces the writer's sequence, so the next
					// item's separator matches.
					h = Hash.hash(h, curr);
				}				
			}
		}
		
		return rv;
	}
}
