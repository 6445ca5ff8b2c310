package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableReader;
import com.ibm.utilities.streams.ResettableReaderAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * A mark-capable decorator for a <code>ResettableReader</code> that can be reset. It buffers the characters read after a call to <code>mark</code> so that
 * they can be read again after <code>reset()</code>.
 * </p>
 * 
 *@param <T>
 *            The delegate stream or element type for the wrapped stream reader.
 */
public class ResettableMarkReader<T> extends ResettableReaderAdapter<T>
{

	private static final String LOG_CLASS = ResettableMarkReader.class
			.getName();

	private static final Level LOG_LEVEL = Level.FINER;

	private static final Logger LOGGER = Logger
			.getLogger(ResettableMarkReader.LOG_CLASS);

	/**
	 * Buffer for the characters read since the last mark.
	 */
	private char[] markBuffer;

	/**
	 * End of the valid data in the <i>markBuffer</i> field.
	 */
	private int markEnd;

	/**
	 * Current position in the <i>markBuffer</i> field.
	 */
	private int markPos;

	/**
	 * The read ahead limit that was passed to <code>mark</code>; <code>0</code> if no mark is active.
	 */
	private int readLimit;

	/**
	 * The logging boolean; <code>true</code> if logging of <i>this class</i> is enabled.
	 */
	private boolean bIsLogging;

	/**
	 * Ctor for a reader that decorates the specified reader.
	 * 
	 * @param aReader
	 *            The source reader.
	 */
	public ResettableMarkReader(final ResettableReader<? super T> aReader)
	{
		super(aReader);
		// The logging flag is sampled here and again only in reset(T). Level changes in between
		// are not seen.
		bIsLogging = ResettableMarkReader.LOGGER
				.isLoggable(ResettableMarkReader.LOG_LEVEL);
	}

	/**
	 * <p>
	 * Marks the present position in the stream. Subsequent calls to <code>reset</code> will reposition this stream to this point.
	 * </p>
	 * <p>
	 * Characters that are still buffered but not yet read again are kept; the buffer is grown if it is smaller than the new limit.
	 * </p>
	 * 
	 * @param aReadLimit
	 *            The read ahead limit, i.e., after how many read characters the mark will be cancelled.
	 */
	public void mark(final int aReadLimit)
	{
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER
					.entering(ResettableMarkReader.LOG_CLASS,
							"mark(aReadLimit)",
							new Object[]
							{ aReadLimit });
		}
		// A limit of zero or less keeps the buffer as is but stores the limit, so read() buffers
		// nothing and no mark is active.
		if (aReadLimit > 0)
		{
			if (null == markBuffer)
			{
				markBuffer = new char[aReadLimit];
			}
			else if (markBuffer.length < aReadLimit)
			{
				final char[] vNew = new char[aReadLimit];
				// Characters buffered but not yet replayed move to the front so they stay readable
				// after the new mark. With markPos 3 and markEnd 8, five characters move to 0..4
				// and markEnd becomes 5.
				if (markPos < markEnd)
				{
					markEnd -= markPos;
					System.arraycopy(markBuffer, markPos, vNew, 0, markEnd);
					markPos = 0;
				}
				else
				{
					markPos = markEnd = 0;
				}
				markBuffer = vNew;
			}
			else if (markPos < markEnd)
			{
				markEnd -= markPos;
				System.arraycopy(markBuffer, markPos, markBuffer, 0, markEnd);
				markPos = 0;
			}
			else
			{
				// Nothing is pending, so the buffer is reused from its start.
				markPos = markEnd = 0;
			}
		}
		readLimit = aReadLimit;
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER.exiting(
					ResettableMarkReader.LOG_CLASS, "mark(aReadLimit)");
		}
	}

	/**
	 * This method returns always <code>true</code>.
	 */
	public boolean markSupported()
	{
		return true;
	}

	/**
	 * <p>
	 * Reads characters into a portion of an array, first from the mark buffer and then from the decorated reader. Characters read from the decorated reader
	 * are stored in the mark buffer as long as the read ahead limit is not exceeded.
	 * </p>
	 * 
	 * @param aBuffer
	 *            : The buffer into which the data is read.
	 * @param aOffset
	 *            : The start offset of the data.
	 * @param aLength
	 *            : The maximum number of characters read.
	 * @return The total number of characters read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
	 * @throws IOException
	 *             Thrown if underlying stream fails.
	 */
	public int read(final char[] aBuffer, final int aOffset, final int aLength)
			throws IOException
	{
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER
					.entering(ResettableMarkReader.LOG_CLASS,
							"read(b, off, len)",
							new Object[]
							{ aOffset, aLength });
		}
		/**
		 * Buffer end = start parameter + its maximum element count.
		 */
		final int vLimit = aOffset + aLength;
		/**
		 * <code>false</code> once the end of the stream has been reached.
		 */
		boolean bForOnce = true;
		/**
		 * The number of characters returned by the last read from the decorated reader.
		 */
		int vNumread = 0x0;
		/**
		 * Represents the current element in the buffer.
		 */
		int vPosition = aOffset;
		/**
		 * Copy characters still in the mark buffer to the destination range.
		 */
		if (markPos < markEnd)
		{
			// Replay is capped by the room left in the caller's range. The rest stays for the next
			// read.
			final int vLen = Math.min(markEnd - markPos, vLimit
					- vPosition);
			System.arraycopy(markBuffer, markPos, aBuffer, vPosition,
					vLen);
			markPos += vLen;
			vPosition += vLen;
		}
		/**
		 * Read from the decorated reader and possibly add the data elements also to the mark buffer.
		 */
		while (vPosition < vLimit && bForOnce)
		{
			// Data goes straight into the caller's array and is copied into the mark buffer
			// afterwards.
			vNumread = super.read(aBuffer, vPosition, vLimit - vPosition);
			// End of stream ends the loop: continue re-tests the condition, which is now false.
			if (-1 == vNumread)
			{
				bForOnce = false;
				continue;
			}
			if (markPos < readLimit)
			{
				// A chunk is buffered only if it fits whole. With readLimit 10, markPos 8 and 5
				// characters read, nothing is copied and the mark is cancelled.
				if (readLimit - markPos >= vNumread)
				{
					System.arraycopy(aBuffer, vPosition, markBuffer, markPos,
							vNumread);
					markPos += vNumread;
					markEnd = markPos;
				}
				else
				{
					/**
					 * The read ahead limit is exceeded; the mark is cancelled.
					 */
					readLimit = 0x0;
				}
			}
			vPosition += vNumread;
		}
		int vRet;
		// -1 is returned only when nothing was copied and the last decorated read hit end of
		// stream. A zero length returns 0.
		if (vPosition != aOffset || vNumread != -1)
		{
			vRet = vPosition - aOffset;
		}
		else
		{
			/**
			 * End of stream reached before any character was read.
			 */
			vRet = -1;
		}
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER.exiting(
					ResettableMarkReader.LOG_CLASS, "read(b, off, len)", vRet);
		}
		return vRet;
	}

	/**
	 * <p>
	 * Repositions the stream to the beginning of the mark buffer.
	 * </p>
	 * 
	 * @throws IOException
	 *             Declared for compatibility with the superclass.
	 */
	public void reset() throws IOException
	{
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER.entering(
					ResettableMarkReader.LOG_CLASS, "reset()");
		}
		// markEnd is kept, so the characters buffered since the mark are replayed before the
		// decorated reader is read again. Without an active mark (none set, or cancelled by the
		// read ahead limit) nothing is replayed and reading goes on where it is.
		if (readLimit > 0)
		{
			markPos = 0x0;
		}
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER.exiting(
					ResettableMarkReader.LOG_CLASS, "reset()");
		}
	}

	/**
	 * Resets the internal decorated object and, therefore, reassigns its input, and discards any mark.
	 * 
	 * @param aOut
	 *            An element that can be addressed or generated by the used character stream.
	 * @throws IOException
	 *             Thrown if an I/O error occurs.
	 */
	public void reset(final T aOut) throws IOException
	{
		// The logging flag is refreshed on each reuse of the reader.
		bIsLogging = ResettableMarkReader.LOGGER
				.isLoggable(ResettableMarkReader.LOG_LEVEL);
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER
					.entering(ResettableMarkReader.LOG_CLASS, "reset(out)",
							new Object[]
							{ aOut });
		}
		super.reset(aOut);
		// The buffer array is kept for reuse; only its content is discarded.
		markPos = markEnd = readLimit = 0x0;
		if (bIsLogging)
		{
			ResettableMarkReader.LOGGER.exiting(
					ResettableMarkReader.LOG_CLASS, "reset(out)");
		}
	}

}
