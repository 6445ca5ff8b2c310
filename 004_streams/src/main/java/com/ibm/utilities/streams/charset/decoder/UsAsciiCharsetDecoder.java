package com.ibm.utilities.streams.charset.decoder;

/**
 * US-ASCII decoder: a byte above 0x7F becomes U+FFFD. Holds no state, so the SINGLETON serves
 * every stream.
 */
public class UsAsciiCharsetDecoder implements CharsetDecoder {

    /**
     * The singleton of this class.
     */
    public static final CharsetDecoder SINGLETON = new UsAsciiCharsetDecoder();

    private UsAsciiCharsetDecoder() {
    }

    @Override
    public int getMaxBufferSize(int bytes) {
        return bytes;
    }

    @Override
    public int decode(char[] dst, int dstOff, byte[] src, int srcOff, int srcLen) {
        for (int i = 0; i < srcLen; i++) {
            final byte b = src[srcOff + i];
            dst[dstOff + i] = b < 0 ? '\uFFFD' : (char) b;
        }
        return srcLen;
    }

    @Override
    public int finish(char[] dst, int dstOff) {
        return 0;
    }

    @Override
    public int reset(char[] dst, int dstOff) {
        return 0;
    }
}
