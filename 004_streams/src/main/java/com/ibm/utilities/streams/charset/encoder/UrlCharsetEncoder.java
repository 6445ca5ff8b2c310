package com.ibm.utilities.streams.charset.encoder;

/**
 * URL escapes.
 */
public class UrlCharsetEncoder {

    /**
     * Returns the byte of the escape <code>%hilo</code>: decode('4', '1') is 0x41.
     * 
     * @param hi
     *            The first hex digit, either case.
     * @param lo
     *            The second hex digit, either case.
     * @return The byte the two hex digits give.
     */
    public static byte decode(char hi, char lo) {
        return (byte) (Character.digit(hi, 16) << 4 | Character.digit(lo, 16));
    }
}
