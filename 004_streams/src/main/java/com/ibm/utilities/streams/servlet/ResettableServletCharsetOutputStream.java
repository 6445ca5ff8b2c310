/*
 * Exposes a writer as a servlet output stream by wrapping it in a
 * ResettableCharsetHandlerOutputStream built with the given charset. The same wrapped stream
 * receives the written bytes and later charset changes.
 */
package com.ibm.utilities.streams.servlet;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.CharsetHandler;
import com.ibm.utilities.streams.charset.ResettableCharsetHandlerOutputStream;

import java.nio.charset.Charset;

public class ResettableServletCharsetOutputStream<T>
	extends ResettableServletOutputStream<T>
	implements CharsetHandler {

	private final CharsetHandler handler;

	/**
	 * Taking the stream as one argument lets the superclass and the handler field share the same
	 * object.
	 */
	private ResettableServletCharsetOutputStream(final ResettableCharsetHandlerOutputStream<? super T> aOut) {
		super(aOut);
		handler = aOut;
	}

	public ResettableServletCharsetOutputStream(final ResettableWriter<? super T> aWriter, final Charset aCharset) {
		this(new ResettableCharsetHandlerOutputStream<T>(aWriter, aCharset));
	}

	@Override
	public Charset setCharset(final Charset aCharset) {
		// Passes on whatever value the handler returns.
		return handler.setCharset(aCharset);
	}

}
