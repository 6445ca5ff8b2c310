/*
 * Feeds decoded URL bytes into an output stream that Charsets builds over the given writer with
 * its UTF8 charset.
 */
package com.ibm.utilities.streams.url;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.Charsets;

public class ResettableUrlUTF8DecodeWriter<T> extends
		ResettableUrlDecodeWriter<T> {

	public ResettableUrlUTF8DecodeWriter(
			final ResettableWriter<? super T> writer) {
		super(Charsets.createCharsetOutputStream(writer, Charsets.UTF8));
	}

}
