package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Encodes characters into a byte array. Every character handed in is consumed; a character that
 * cannot be encoded yet, such as a trailing high surrogate, is kept until the next call. Each
 * method returns the number of bytes it wrote at <code>dst[dstOff...]</code>.
 */
public interface CharsetEncoder {

    /**
     * @return The {@link Charset} this encoder writes.
     */
    public Charset getCharset();

    /**
     * @param chars
     *            The number of characters about to be encoded.
     * @return The most bytes one call of {@link #encode} with that many characters may write.
     *         getMaxBufferSize(1) also bounds {@link #finish} and {@link #reset}.
     */
    public int getMaxBufferSize(int chars);

    /**
     * Encodes <code>src[srcOff...srcOff+srcLen-1]</code> into <code>dst</code> at
     * <code>dstOff</code>.
     */
    public int encode(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) throws IOException;

    /**
     * Encodes <code>src.charAt(srcOff...srcOff+srcLen-1)</code> into <code>dst</code> at
     * <code>dstOff</code>.
     */
    public int encode(byte[] dst, int dstOff, String src, int srcOff, int srcLen) throws IOException;

    /**
     * Writes whatever the end of the input requires.
     */
    public int finish(byte[] dst, int dstOff);

    /**
     * Drops any kept state and writes whatever the start of a new input requires.
     */
    public int reset(byte[] dst, int dstOff) throws IOException;
}
