package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.Streamable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A concrete implementation of the <code>Streamable</code> interface that delegates all operation to an encapsulated <code>InputStream</code> object that is shared among all invocations of the
 * <code>write(OutputStream)</code> method.
 */
public class StreamableOnInputStream implements Streamable
{

	/**
	 * The size (in bytes) of the buffer to use while writing the contents from the input stream.
	 */
	private final int bufferSize;

	/**
	 * The input stream whose contents are written.
	 */
	private final InputStream delegate;

	/**
	 * Constructs a new instance from a specified <code>InputStream</code> and the size of the buffer to use while writing contents to a specified <code>OutputStream</code>.
	 * 
	 * @param aDelegate
	 *            The input stream whose contents are written.
	 * @param aBufferSize
	 *            The size (in bytes) of the buffer to use while writing the contents from the input stream.
	 */
	public StreamableOnInputStream(final InputStream aDelegate,
			final int aBufferSize)
	{
		super();
		// Neither argument is checked here. A negative size fails only when write allocates the
		// buffer.
		bufferSize = aBufferSize;
		delegate = aDelegate;
	}

	/**
	 * <p>
	 * Copies the contents of the input stream provided at construction time into the passed output stream using a newly allocated buffer.
	 * </p>
	 * 
	 * @see com.ibm.utilities.streams.Streamable#write(java.io.OutputStream)
	 * @see com.ibm.utilities.streams.util.Utils#copyTo(OutputStream, InputStream, byte[])
	 */
	public void write(final OutputStream aStream) throws IOException
	{
		assert null != aStream;
		// A fresh buffer per call keeps calls from sharing one, but the stream is shared. Each
		// call continues from the stream's current position, so a second call sees only data the
		// first one left.
		Utils.copyTo(aStream, delegate, new byte[bufferSize]);
	}

}
