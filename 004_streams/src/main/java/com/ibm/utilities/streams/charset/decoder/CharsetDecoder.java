package com.ibm.utilities.streams.charset.decoder;

/**
 * Decodes bytes into a char array. Every byte handed in is consumed; the bytes of a sequence not
 * yet complete are kept until the next call. Each method returns the number of chars it wrote at
 * <code>dst[dstOff...]</code>.
 */
public interface CharsetDecoder {

    /**
     * @param bytes
     *            The number of bytes about to be decoded, 0 for {@link #finish} and {@link #reset}.
     * @return The most chars the call may write, counting what the kept bytes may add.
     */
    public int getMaxBufferSize(int bytes);

    /**
     * Decodes <code>src[srcOff...srcOff+srcLen-1]</code> into <code>dst</code> at
     * <code>dstOff</code>.
     */
    public int decode(char[] dst, int dstOff, byte[] src, int srcOff, int srcLen);

    /**
     * Writes whatever the end of the input requires; <code>dst</code> may be <code>null</code>
     * when {@link #getMaxBufferSize(int) getMaxBufferSize(0)} is 0.
     */
    public int finish(char[] dst, int dstOff);

    /**
     * Drops any kept bytes and writes whatever the start of a new input requires;
     * <code>dst</code> may be <code>null</code> when {@link #getMaxBufferSize(int)
     * getMaxBufferSize(0)} is 0.
     */
    public int reset(char[] dst, int dstOff);
}
