package com.ibm.utilities.streams.util;

import java.io.InputStream;

/**
 * An empty <code>InputStream</code>, shared by all callers: it is at its end at once, and closing it leaves it usable.
 */
public final class NullInputStream extends InputStream
{

	/**
	 * The shared instance.
	 */
	public static final NullInputStream SINGLETON = new NullInputStream();

	private NullInputStream()
	{
		super();
	}

	/**
	 * @return -1, always.
	 */
	@Override
	public int read()
	{
		return -1;
	}
}
