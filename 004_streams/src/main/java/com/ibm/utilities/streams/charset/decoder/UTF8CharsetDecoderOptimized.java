package com.ibm.utilities.streams.charset.decoder;

/**
 * UTF-8 decoder for one stream: keeps the bytes of a sequence split between calls. Malformed input
 * becomes U+FFFD.
 */
public class UTF8CharsetDecoderOptimized implements CharsetDecoder {

    private static final char REPLACEMENT = '\uFFFD';

    /**
     * The bits gathered so far of the pending sequence.
     */
    private int codePoint;

    /**
     * The continuation bytes the pending sequence still needs, 0 when none is pending.
     */
    private int needed;

    /**
     * The smallest code point the pending sequence's length may encode; smaller is overlong.
     */
    private int minimum;

    /**
     * The pending sequence gives at most one char more than its bytes still to come: two for the
     * last byte of four, or U+FFFD for it cut short before the byte that cut it.
     */
    @Override
    public int getMaxBufferSize(int bytes) {
        return needed != 0 ? bytes + 1 : bytes;
    }

    @Override
    public int decode(char[] dst, int dstOff, byte[] src, int srcOff, int srcLen) {
        int dstOff2 = dstOff;
        for (int i = srcOff; i < srcOff + srcLen; i++) {
            final int b = src[i] & 0xFF;
            if (needed != 0) {
                if ((b & 0xC0) == 0x80) {
                    codePoint = codePoint << 6 | b & 0x3F;
                    if (--needed == 0) {
                        dstOff2 = put(dst, dstOff2);
                    }
                    continue;
                }
                // Cut short: the sequence becomes U+FFFD and this byte starts afresh.
                dst[dstOff2++] = REPLACEMENT;
                needed = 0;
            }
            if (b < 0x80) {
                dst[dstOff2++] = (char) b;
            } else if (b >= 0xC0 && b < 0xF8) {
                needed = b < 0xE0 ? 1 : b < 0xF0 ? 2 : 3;
                minimum = needed == 1 ? 0x80 : needed == 2 ? 0x800 : 0x10000;
                codePoint = b & 0x3F >> needed;
            } else {
                dst[dstOff2++] = REPLACEMENT;
            }
        }
        return dstOff2 - dstOff;
    }

    /**
     * Writes the completed code point, or U+FFFD if it is overlong, a surrogate or past U+10FFFF.
     */
    private int put(char[] dst, int dstOff) {
        if (codePoint < minimum || codePoint > Character.MAX_CODE_POINT || (codePoint & ~0x7FF) == 0xD800) {
            dst[dstOff] = REPLACEMENT;
            return dstOff + 1;
        }
        return dstOff + Character.toChars(codePoint, dst, dstOff);
    }

    /**
     * A sequence still pending at the end becomes U+FFFD.
     */
    @Override
    public int finish(char[] dst, int dstOff) {
        if (needed == 0) {
            return 0;
        }
        needed = 0;
        dst[dstOff] = REPLACEMENT;
        return 1;
    }

    @Override
    public int reset(char[] dst, int dstOff) {
        needed = 0;
        return 0;
    }
}
