package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base of the UTF-8 encoders: keeps a high surrogate that waits for its low half.
 */
public abstract class AbstractUTF8CharsetEncoder implements CharsetEncoder {

    /**
     * The high surrogate kept from the last character handed in, or 0 when none is pending.
     */
    protected char highSurrogate;

    /**
     * @return <code>true</code> if <code>ch</code> is the high half of a surrogate pair.
     */
    protected static boolean isHighSurrogate(char ch) {
        return Character.isHighSurrogate(ch);
    }

    /**
     * @return The code point of the pending high surrogate joined with <code>ch</code>.
     */
    protected int toCodePoint(char ch) {
        return Character.toCodePoint(this.highSurrogate, ch);
    }

    @Override
    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /**
     * Three bytes a char at most, and one more for the low half of a pair, which writes four after
     * its high half wrote none, perhaps in the previous call.
     */
    @Override
    public int getMaxBufferSize(int chars) {
        return chars * 3 + 1;
    }

    /**
     * Writes nothing: a high surrogate still pending has no low half and is dropped at the next reset.
     */
    @Override
    public int finish(byte[] dst, int dstOff) {
        return 0;
    }

    @Override
    public int reset(byte[] dst, int dstOff) throws IOException {
        this.highSurrogate = 0;
        return 0;
    }
}
