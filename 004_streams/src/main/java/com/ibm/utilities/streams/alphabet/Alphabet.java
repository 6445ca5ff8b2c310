/*
 * Converts numbers to and from strings over a character alphabet, either into a caller's char
 * buffer or as a new String.
 */
package com.ibm.utilities.streams.alphabet;

public interface Alphabet {

	int getDoubleBufferSize();

	int getFloatBufferSize();

	int getIntBufferSize();

	int getLongBufferSize();

	double parseDouble(String s);

	float parseFloat(String s);

	int parseInt(String s);

	long parseLong(String s);

	int valueOf(char[] buffer, int offset, double value);

	int valueOf(char[] buffer, int offset, float value);

	/**
	 * Returns how many chars were written from offset, which is at most the matching buffer size.
	 */
	int valueOf(final char[] buffer, int offset, final int value);

	int valueOf(final char[] buffer, int offset, final long value);

	String valueOf(double value);

	String valueOf(float value);

	String valueOf(int value);

	String valueOf(long value);

}
