package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * A {@link CharsetEncoder} over the java.nio encoder of any character set. Malformed and
 * unmappable input become the character set's replacement bytes.
 */
public class NIOCharsetEncoder implements CharsetEncoder {

    /**
     * The java.nio encoder doing the work.
     */
    private final java.nio.charset.CharsetEncoder encoder;

    /**
     * The char the java.nio encoder left unconsumed at the end of the last call (a high surrogate
     * waiting for its low half), or 0 when none.
     */
    private char pending;

    /**
     * @param aCharset
     *            The {@link Charset} to encode into, requires not <code>null</code>.
     */
    public NIOCharsetEncoder(Charset aCharset) {
        encoder = aCharset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    @Override
    public Charset getCharset() {
        return encoder.charset();
    }

    /**
     * Counts one char more for the pending one.
     */
    @Override
    public int getMaxBufferSize(int chars) {
        return (int) Math.ceil(encoder.maxBytesPerChar() * (chars + 1));
    }

    @Override
    public int encode(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) throws IOException {
        return encode(dst, dstOff, CharBuffer.wrap(src, srcOff, srcLen), false);
    }

    @Override
    public int encode(byte[] dst, int dstOff, String src, int srcOff, int srcLen) throws IOException {
        return encode(dst, dstOff, CharBuffer.wrap(src, srcOff, srcOff + srcLen), false);
    }

    @Override
    public int finish(byte[] dst, int dstOff) {
        return encode(dst, dstOff, CharBuffer.allocate(0), true);
    }

    @Override
    public int reset(byte[] dst, int dstOff) throws IOException {
        encoder.reset();
        pending = 0;
        return 0;
    }

    /**
     * Encodes the pending char and <code>src</code>, keeping the char left unconsumed.
     */
    private int encode(byte[] dst, int dstOff, CharBuffer src, boolean endOfInput) {
        CharBuffer in = src;
        if (pending != 0) {
            in = CharBuffer.allocate(src.remaining() + 1);
            in.put(pending).put(src).flip();
            pending = 0;
        }
        final ByteBuffer out = ByteBuffer.wrap(dst, dstOff, dst.length - dstOff);
        encoder.encode(in, out, endOfInput);
        if (in.hasRemaining()) {
            pending = in.get();
        }
        if (endOfInput) {
            encoder.flush(out);
        }
        return out.position() - dstOff;
    }
}
