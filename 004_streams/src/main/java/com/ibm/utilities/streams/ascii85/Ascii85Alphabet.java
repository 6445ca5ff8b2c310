/*
 * Builds the one shared alphabet of 85 consecutive characters, from '!' up to '!' + 84, and hands
 * that string to the AbstractAlphabet constructor.
 */
package com.ibm.utilities.streams.ascii85;

import com.ibm.utilities.streams.alphabet.AbstractAlphabet;

public class Ascii85Alphabet
extends AbstractAlphabet
{
	public static final Ascii85Alphabet ASCII85 = new Ascii85Alphabet();

	private static final String getAscii85Alphabet(char firstNonzeroByte)
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < 85; i++)
		{
			builder.append( (char) (firstNonzeroByte + i) );
		}

		return builder.toString();
	}

	private Ascii85Alphabet()
	{
		super(getAscii85Alphabet('!'));
	}
}
