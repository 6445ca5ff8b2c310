package com.ibm.utilities.streams.base64;

/**
 * Static block characteristics of this BASE64
 * implementation.
 *
 */

public abstract interface Constants {

    /**
     * The number of bytes encoded into one tuple of
     * {@link #CHAR_TUPLE} characters.
     */
    public static final int BYTE_TUPLE = 3;
    /**
     * 3 bytes of 8 bits equal 4 characters of 6 bits, 24 bits per tuple.
     */
    public static final int CHAR_TUPLE = 4;
    public static final int BITS_PER_CHAR = 6;
    /**
     * Equals 63, the low 6 bits.
     */
    public static final int MASK_CHAR = (1 << BITS_PER_CHAR) - 1;
    public static final int BITS_PER_BYTE = 8;
    public static final int ALPHABET_SIZE = 64;
    public static final int NUM_BYTES = 256;

}
