package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.nio.charset.Charset;

/**
 * Interface definition for a factory that creates charset writers.
 */
public interface CharsetWriterFactory {
    /**
     * Creates a char writer for the provided output stream.   Multiple streams may be returned, disposed, and returned so the returned stream is not necessarily only service
     * one output stream.
     *
     * @param <T>
     *                the generic type of the writer
     * @param out
     *                the output stream to write to
     * @param charset
     *                the character set to use
     * @param bufferSize
     *                the size of the decoding buffer; must be greater than zero
     * @return a char writer to use; the writer must be non-null.
     */
    public <T> ResettableWriter<T> createCharsetWriter(final ResettableOutputStream<T> out, final Charset charset, final int bufferSize);
}
