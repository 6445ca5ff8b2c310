package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * A <code>ResettableTrimWhitespaceWriter</code> is a decorating writer of the <code>com.ibm.utilities.streams.util</code> package that trims the characters
 * written to it. Leading whitespaces are dropped. Trailing whitespaces are kept in an internal buffer and only written to the decorated writer once further
 * non-whitespace characters follow; otherwise they are dropped.
 * </p>
 * <p>
 * A call to <code>reset</code> discards the buffered whitespaces.
 * </p>
 * 
 *@param <T>
 *            The node/element type of the destination that shall be addressable. Data written to the character stream is streamed to the decorated writer that handles addressing the
 *            correct destination.
 */
public class ResettableTrimWhitespaceWriter<T> extends ResettableWriterAdapter<T>
{

	/**
	 * The logging class name <code>ResettableTrimWhitespaceWriter</code>.
	 */
	private static final String LOG_CLASS = ResettableTrimWhitespaceWriter.class
			.getName();

	/**
	 * The default logging level <code>FINER</code>.
	 */
	private static final Level LOG_LEVEL = Level.FINER;

	/**
	 * The static <code>Logger</code> object.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(ResettableTrimWhitespaceWriter.LOG_CLASS);

	/**
	 * <code>true</code> as long as no non-whitespace character has been written since the last reset, i.e., leading whitespaces are still dropped.
	 */
	private boolean bIsLeading;

	/**
	 * The logging boolean; <code>true</code> if logging of <i>this class</i> is enabled.
	 */
	private boolean bIsLogging;

	/**
	 * The number of buffered whitespace characters in the <i>buffer</i> field (the buffer might be larger than the field value!).
	 */
	private int padding;

	/**
	 * Buffer for trailing whitespaces.
	 */
	private char[] buffer;

	/**
	 * <p>
	 * Ctor for a <code>ResettableTrimWhitespaceWriter</code> that uses the specified writer.
	 * </p>
	 * 
	 * @param aWriter
	 *            An object that relays the written characters to the final character stream.
	 */
	public ResettableTrimWhitespaceWriter(final ResettableWriter<? super T> aWriter)
	{
		super(aWriter);
		// bIsLeading starts false, so leading whitespace is only dropped after the first reset.
		bIsLogging = ResettableTrimWhitespaceWriter.LOGGER
				.isLoggable(ResettableTrimWhitespaceWriter.LOG_LEVEL);
	}

	/**
	 * <p>
	 * Appends the specified whitespaces to the internal buffer.
	 * </p>
	 * <p>
	 * Note that the buffer will be grown, but never cropped.
	 * </p>
	 * 
	 * @param aPadding
	 *            Number of characters to append.
	 */
	private final void addPaddings(final char[] aBuffer, final int anOffset,
			final int aPadding)
	{
		if (aPadding > 0)
		{
			final int vPadding = padding;
			// padding is read before getBuffer, which overwrites it with the new total. With 2
			// buffered and 3 appended, getBuffer(5) sets padding to 5 and the copy starts at index
			// 2.
			System.arraycopy(aBuffer, anOffset, getBuffer(aPadding + vPadding),
					vPadding, aPadding);
		}
	}

	/**
	 * <p>
	 * Appends the specified whitespaces to the internal buffer.
	 * </p>
	 * <p>
	 * Note that the buffer will be grown, but never cropped.
	 * </p>
	 * 
	 * @param aPadding
	 *            Number of characters to append.
	 */
	private final void addPaddings(final String aBuffer, final int anOffset,
			final int aPadding)
	{
		if (aPadding > 0)
		{
			final int vPadding = padding;
			// Same order as the char[] overload: the old count is captured before getBuffer raises
			// it.
			aBuffer.getChars(anOffset, anOffset + aPadding, getBuffer(aPadding
					+ vPadding), vPadding);
		}
	}

	/**
	 * <p>
	 * Writes all buffered whitespaces via a single <code>write</code> call to the decorated character stream.
	 * </p>
	 * 
	 * @throws IOException
	 *             Thrown in case of an I/O error on the underlying character stream.
	 */
	private final void flushBuffer() throws IOException
	{
		if (padding > 0)
		{
			// All buffered whitespace goes out in one call and the count is cleared. The array is
			// kept.
			getDelegate().write(buffer, 0x0, padding);
			padding = 0x0;
		}
	}

	/**
	 * <p>
	 * Returns the internal buffer, grown to at least the requested length, and sets the number of buffered characters to that length.
	 * </p>
	 * 
	 * @param aLength
	 *            The needed size of the buffer.
	 * @return The reusable buffer.
	 */
	private final char[] getBuffer(final int aLength)
	{
		if (null == buffer || buffer.length < aLength)
		{
			final char[] vNew = new char[aLength];
			/**
			 * Copy the buffered characters to the new array.
			 */
			if (padding > 0)
			{
				// Growing copies the buffered whitespace, so appending never loses earlier
				// padding. The array grows to exactly aLength.
				System.arraycopy(buffer, 0x0, vNew, 0x0, padding);
			}
			buffer = vNew;
		}
		// This also records the new count, which callers rely on instead of updating padding
		// themselves.
		padding = aLength;
		return buffer;
	}

	private final boolean isWhitespace(final char aChar)
	{
		// Character.isWhitespace excludes non-breaking spaces, so those count as content and are
		// never trimmed.
		return Character.isWhitespace(aChar);
	}

	/**
	 * Resets the decorated writer to the specified destination and discards buffered whitespaces.
	 * 
	 * @param aOut
	 *            An element that can be addressed or generated by the used character stream.
	 * @throws IOException
	 *             Thrown if an I/O error occurs.
	 */
	public void reset(final T aOut) throws IOException
	{
		bIsLogging = ResettableTrimWhitespaceWriter.LOGGER
				.isLoggable(ResettableTrimWhitespaceWriter.LOG_LEVEL);
		if (bIsLogging)
		{
			ResettableTrimWhitespaceWriter.LOGGER.entering(
					ResettableTrimWhitespaceWriter.LOG_CLASS, "reset(out)",
					new Object[]
					{ aOut });
		}
		super.reset(aOut);
		// Leading whitespace is dropped again, and pending trailing whitespace is discarded and
		// never written to the new destination.
		bIsLeading = true;
		padding = 0x0;
		if (bIsLogging)
		{
			ResettableTrimWhitespaceWriter.LOGGER.exiting(
					ResettableTrimWhitespaceWriter.LOG_CLASS, "reset(out)");
		}
	}

	/**
	 * Returns the index of the first non-whitespace character, or the range end if all are
	 * whitespace.
	 */
	private final int skipLeftWhitespaces(final char[] aBuffer,
			final int anOffset, final int aLength)
	{
		final int vLimit = anOffset + aLength;
		for (int vI = anOffset; vI < vLimit; ++vI)
		{
			if (!isWhitespace(aBuffer[vI]))
			{
				return vI;
			}
		}
		return vLimit;
	}

	private final int skipLeftWhitespaces(final String anInput,
			final int anOffset, final int aLength)
	{
		final int vLimit = anOffset + aLength;
		for (int vI = anOffset; vI < vLimit; ++vI)
		{
			if (!isWhitespace(anInput.charAt(vI)))
			{
				return vI;
			}
		}
		return vLimit;
	}

	/**
	 * Returns the index just after the last non-whitespace character, or anOffset if all are
	 * whitespace. For "ab  " from 0 with length 4 it returns 2.
	 */
	private final int skipRightWhitespaces(final char[] aBuffer,
			final int anOffset, final int aLength)
	{
		for (int vI = anOffset + aLength - 1; vI >= anOffset; --vI)
		{
			if (!isWhitespace(aBuffer[vI]))
			{
				return vI + 1;
			}
		}
		return anOffset;
	}

	private final int skipRightWhitespaces(final String anInput,
			final int anOffset, final int aLength)
	{
		for (int vI = anOffset + aLength - 1; vI >= anOffset; --vI)
		{
			if (!isWhitespace(anInput.charAt(vI)))
			{
				return vI + 1;
			}
		}
		return anOffset;
	}

	/**
	 * <p>
	 * Writes a specified sequence of characters to the decorated writer, dropping leading whitespaces and buffering trailing whitespaces.
	 * </p>
	 * 
	 * @param aBuffer
	 *            An array of characters.
	 * @param anOffset
	 *            Offset, from the first element of the array, of the first character to be written.
	 * @param aLength
	 *            The number of characters to write.
	 * @throws IOException
	 *             See decorated writer. Thrown on write operation error.
	 */
	public void write(final char[] aBuffer, final int anOffset,
			final int aLength) throws IOException
	{
		if (bIsLogging)
		{
			ResettableTrimWhitespaceWriter.LOGGER
					.entering(ResettableTrimWhitespaceWriter.LOG_CLASS,
							"write(cbuf, off, len)",
							new Object[]
							{ String.valueOf(aBuffer, anOffset, aLength) });
		}
		final int vLimit = anOffset + aLength;
		// Leading whitespace is skipped only until the first non-whitespace since reset;
		// afterwards the range is taken from its start.
		final int vPosStart = bIsLeading ? skipLeftWhitespaces(aBuffer,
				anOffset, aLength) : anOffset;
		/**
		 * As long there are no characters in that line, all leading whitespaces are omitted.
		 */
		if (vPosStart < vLimit)
		{
			/**
			 * The index of the beginning of a tailing whitespace.
			 */
			final int vPosTail = skipRightWhitespaces(aBuffer, vPosStart,
					vLimit - vPosStart);
			/**
			 * If there are non-whitespace characters before the tailing whitespaces...
			 */
			if (vPosTail > vPosStart)
			{
				// Whitespace buffered by earlier calls is now inner whitespace, so it is written
				// first. Writing "a  " then "b" sends "a", "  ", "b" to the delegate.
				flushBuffer();
				/**
				 * Writes the current region excluding both whitespace sequences.
				 */
				getDelegate().write(aBuffer, vPosStart, vPosTail - vPosStart);
			}
			/**
			 * Pass right whitespaces to internal buffer.
			 */
			if (vLimit > vPosTail)
			{
				/**
				 * Enter the tailing whitespace into the internal buffer.
				 */
				addPaddings(aBuffer, vPosTail, vLimit - vPosTail);
			}
			/**
			 * There is at least a single character within the range, so leading whitespaces are no longer dropped.
			 */
			bIsLeading = false;
		}
		if (bIsLogging)
		{
			ResettableTrimWhitespaceWriter.LOGGER.exiting(
					ResettableTrimWhitespaceWriter.LOG_CLASS,
					"write(cbuf, off, len)");
		}
	}

	/**
	 * <p>
	 * Writes a specified portion of a string to the decorated writer, dropping leading whitespaces and buffering trailing whitespaces.
	 * </p>
	 * 
	 *@param aBuffer
	 *            The string to write from.
	 * @param anOffset
	 *            Offset of the first character to be written.
	 * @param aLength
	 *            The number of characters to write.
	 * @throws IOException
	 *             See decorated writer. Thrown on write operation error.
	 */
	public void write(final String aBuffer, final int anOffset,
			final int aLength) throws IOException
	{
		if (bIsLogging)
		{
			// The substring is built only when logging is enabled.
			ResettableTrimWhitespaceWriter.LOGGER.entering(
					ResettableTrimWhitespaceWriter.LOG_CLASS,
					"write(cbuf, off, len)",
					new Object[]
					{ aBuffer.substring(anOffset, anOffset + aLength) });
		}
		/**
		 * See comments for the preceding method.
		 */
		final int vLimit = anOffset + aLength;
		final int vPosStart = bIsLeading ? skipLeftWhitespaces(aBuffer,
				anOffset, aLength) : anOffset;
		// An empty range, or one holding only leading whitespace, changes nothing and keeps
		// bIsLeading true.
		if (vPosStart < vLimit)
		{
			final int vPosTail = skipRightWhitespaces(aBuffer, vPosStart,
					vLimit - vPosStart);
			// A whitespace-only range after content gives vPosTail equal to vPosStart, so it is
			// only added to the buffer.
			if (vPosTail > vPosStart)
			{
				flushBuffer();
				getDelegate().write(aBuffer, vPosStart, vPosTail - vPosStart);
			}
			if (vLimit > vPosTail)
			{
				addPaddings(aBuffer, vPosTail, vLimit - vPosTail);
			}
			// From here on leading whitespace is kept.
			bIsLeading = false;
		}
		if (bIsLogging)
		{
			ResettableTrimWhitespaceWriter.LOGGER.exiting(
					ResettableTrimWhitespaceWriter.LOG_CLASS,
					"write(cbuf, off, len)");
		}
	}

}
