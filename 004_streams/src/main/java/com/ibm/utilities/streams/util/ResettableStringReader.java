package com.ibm.utilities.streams.util;

/**
 * <p>
 * <code>ResettableStringReader</code> is a resettable character stream that reads from a <code>String</code>.
 * </p>
 */
public class ResettableStringReader extends ResettableCharSequenceReader<String>
{

	/**
	 * Copies characters of the source string into the target array.
	 */
	protected void copy(final String aSource, final int aSourceOffset,
			final char[] aTarget, final int aTargetOffset, final int aLength)
	{
		assert null != aSource;
		assert null != aTarget;
		// getChars takes an end index, hence offset plus length. An out-of-range span throws an
		// IndexOutOfBoundsException from getChars.
		aSource.getChars(aSourceOffset, aSourceOffset + aLength, aTarget,
				aTargetOffset);
	}

}
