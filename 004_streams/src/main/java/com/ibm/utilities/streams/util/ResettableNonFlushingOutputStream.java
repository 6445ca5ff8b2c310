package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.helper.AbstractResettableOutputStream;

import java.io.IOException;

/**
 * <p>
 * <code>ResettableNonFlushingOutputStream</code> decorates a <code>ResettableOutputStream</code> and ignores calls to <code>flush()</code>.
 * </p>
 * 
 * @param <T>
 *            The node/element type of the destination that shall be addressable.
 */
public class ResettableNonFlushingOutputStream<T> extends
		AbstractResettableOutputStream<T>
{

	/**
	 * Ctor for a <code>ResettableNonFlushingOutputStream</code> that uses the specified delegate.
	 * 
	 * @param aDelegate
	 *            An object that relays the written data to the addressable data sink.
	 */
	public ResettableNonFlushingOutputStream(
			final ResettableOutputStream<? super T> aDelegate)
	{
		// Only flush() is overridden, and it never forwards to aDelegate. A caller's flush
		// therefore cannot push data through this stream to the sink.
		super(aDelegate);
	}

	/**
	 * This method does nothing.
	 * 
	 * @throws IOException
	 *             Never thrown.
	 */
	public void flush() throws IOException
	{
	}

}
