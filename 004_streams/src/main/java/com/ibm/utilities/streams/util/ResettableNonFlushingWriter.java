package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.helper.AbstractResettableWriter;

import java.io.IOException;

/**
 * <p>
 * <code>ResettableNonFlushingWriter</code> decorates a <code>ResettableWriter</code> and ignores calls to <code>flush()</code>.
 * </p>
 * 
 * @param <T>
 *            The node/element type of the destination that shall be addressable.
 */
public class ResettableNonFlushingWriter<T> extends
		AbstractResettableWriter<T>
{

	/**
	 * Ctor for a <code>ResettableNonFlushingWriter</code> that uses the specified delegate.
	 * 
	 * @param aDelegate
	 *            An object that relays the written data to the addressable data sink.
	 */
	public ResettableNonFlushingWriter(
			final ResettableWriter<? super T> aDelegate)
	{
		// Only flush() is overridden, and it never forwards to aDelegate. A caller's flush
		// therefore cannot push characters through this writer to the sink.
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
