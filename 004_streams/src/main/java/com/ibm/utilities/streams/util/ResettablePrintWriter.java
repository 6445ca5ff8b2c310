package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * <code>ResettablePrintWriter</code> is a <code>PrintWriter</code> on top of a resettable character stream. It is closed until <code>reset</code> assigns
 * a new destination.
 * </p>
 *@param <T>
 *            The node/element type of the destination that shall be addressable.
 */
public class ResettablePrintWriter<T> extends PrintWriter implements
		ResettableOutput<T>, Channel
{

	private static final String LOG_CLASS = ResettablePrintWriter.class
			.getName();

	private static final Level LOG_LEVEL = Level.FINER;

	private static final Logger LOGGER = Logger
			.getLogger(ResettablePrintWriter.LOG_CLASS);

	/**
	 * The logging boolean; <code>true</code> if logging of <i>this class</i> is enabled.
	 */
	private boolean bIsLogging;

	/**
	 * The decorated resettable character stream.
	 */
	private final ResettableWriter<? super T> delegate;

	/**
	 * Ctor for a <code>ResettablePrintWriter</code> that uses the specified writer. The writer is closed until <code>reset</code> is called.
	 * 
	 * @param aDelegate
	 *            An object that relays the written data to the addressable data sink.
	 */
	public ResettablePrintWriter(final ResettableWriter<? super T> aDelegate)
	{
		// PrintWriter also takes aDelegate as its lock, which stays in place while out is cleared
		// below.
		super(aDelegate);
		delegate = aDelegate;
		bIsLogging = ResettablePrintWriter.LOGGER
				.isLoggable(ResettablePrintWriter.LOG_LEVEL);
		// A null out is the closed state tested by isOpen(). Until reset, PrintWriter's write
		// methods find the stream closed and set the error flag instead of throwing.
		out = null;
	}

	/**
	 * <p>
	 * Closes the writer if it is open.
	 * </p>
	 * 
	 * @see PrintWriter#close()
	 */
	public void close()
	{
		if (bIsLogging)
		{
			ResettablePrintWriter.LOGGER.entering(
					ResettablePrintWriter.LOG_CLASS, "close()");
		}
		// Closing before reset or closing twice does nothing. PrintWriter.close() closes the
		// delegate and sets out back to null.
		if (null != out)
		{
			assert out == delegate;
			super.close();
		}
		if (bIsLogging)
		{
			ResettablePrintWriter.LOGGER.exiting(ResettablePrintWriter.LOG_CLASS,
					"close()");
		}
	}

	/**
	 * <p>
	 * Determines if the writer is open.
	 * </p>
	 */
	public boolean isOpen()
	{
		return null != out;
	}

	/**
	 * <p>
	 * Resets the decorated writer to the specified destination and opens this writer again.
	 * </p>
	 *@param aOut
	 *            The new destination.
	 * @throws IOException
	 *             Thrown if the decorated writer cannot be reset.
	 */
	public void reset(final T aOut) throws IOException
	{
		// reset is only allowed while closed. The assertion checks this only when assertions are
		// enabled.
		assert null == out;
		bIsLogging = ResettablePrintWriter.LOGGER
				.isLoggable(ResettablePrintWriter.LOG_LEVEL);
		if (bIsLogging)
		{
			ResettablePrintWriter.LOGGER.entering(ResettablePrintWriter.LOG_CLASS,
					"reset(aOut)", new Object[]
					{ aOut });
		}
		delegate.reset(aOut);
		// out is set only after delegate.reset succeeds, so a failed reset leaves the writer
		// closed.
		out = delegate;
		if (bIsLogging)
		{
			ResettablePrintWriter.LOGGER.exiting(ResettablePrintWriter.LOG_CLASS,
					"reset(aOut)");
		}
	}

}
