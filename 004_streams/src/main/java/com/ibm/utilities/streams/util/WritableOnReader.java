/*
 * Adapts a Reader to Writable: each write copies whatever the reader still holds into the given
 * Writer through a new char buffer of the stored size, and closes neither.
 */
package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.Writable;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class WritableOnReader implements Writable {

    private final int bufferSize;
    private final Reader delegate;

    public WritableOnReader(Reader aReader, int aBufferSize) {
	bufferSize = aBufferSize;
	delegate = aReader;
    }

    @Override
    public void write(Writer outputWriter) throws IOException {
	assert outputWriter != null;
	Utils.copyTo(outputWriter, delegate, new char[bufferSize]);
    }
}
