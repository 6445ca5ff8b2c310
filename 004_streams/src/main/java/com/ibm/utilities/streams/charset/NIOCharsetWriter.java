package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * An implementation of {@link ResettableWriter} that appends text to a
 * {@link ResettableOutputStream} using the {@link Charset} encapsulated
 * within this class.
 * 
 * @param <T>
 *            A type of the resettable element into which this resettable writer
 *            writes data.
 */
public class NIOCharsetWriter<T> extends BufferedWriterAdapter<T> {

    /**
     * Inner class providing the implementation of the charset writer that
     * writes external character data.
     */
    private static final class Proxy extends BufferedWriterProxy {

        /**
         * The {@link OutputStream} for this character writer.
         */
        private final OutputStream delegate;

        /**
         * The {@link CharsetEncoder} for the encapsulated character set.
         */
        private final CharsetEncoder encoder;

        /**
         * The {@link CharBuffer} used to pass characters to the encoder.
         */
        private final CharBuffer inBuffer;

        /**
         * The {@link ByteBuffer} used to recieve the encoded characters.
         */
        private final ByteBuffer outBuffer;

        /**
         * Constructs a new proxy instance.
         * 
         * @param aDelegate
         *            {@link OutputStream} object writing byte data.
         * @param aCharset
         *            {@link Charset} character set into which the
         *            characters will be encoded..
         * @param aSize
         *            int specifiying the size of the buffer between.
         */
        public Proxy(OutputStream aDelegate, Charset aCharset, int aSize) {
            super(aSize);
            delegate = aDelegate;
            // With REPLACE, malformed input such as a lone surrogate and unmappable characters
            // become the charset's replacement bytes instead of errors. The results returned by
            // encode are not checked.
            encoder = aCharset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);

            inBuffer = CharBuffer.allocate(aSize + 1);
            // The byte buffer is sized so that a full char buffer encodes in one pass. For
            // example, 1024 chars in UTF-8 (3.0 bytes per char at most) gives 3072 bytes.
            outBuffer = ByteBuffer.allocate((int) (aSize * encoder.maxBytesPerChar()));
        }

        /**
         * @see com.ibm.utilities.streams.buffering.BufferedWriterProxy#close()
         */
        @Override
        public void close() throws IOException {
            super.close();

            // copy leaves in inBuffer at most a high surrogate, so this flip usually gives an empty buffer. The
            // endOfInput pass and flush then write out only the bytes still held in the encoder's
            // state.
            inBuffer.flip();
            encoder.encode(inBuffer, outBuffer, true);
            encoder.flush(outBuffer);

            // outBuffer was cleared after each copy, so its position counts only the bytes made by
            // the final pass.
            final int tmpPosition = outBuffer.position();
            if (tmpPosition > 0) {
                write(outBuffer, tmpPosition);
            }
        }

        /**
         * @see com.ibm.utilities.streams.buffering.BufferedWriterProxy#copy(char[],
         *      int, int)
         */
        @Override
        protected void copy(char[] aBuffer, int aOffset, int aLength) throws IOException {
            // put throws BufferOverflowException if aLength is larger than the aSize chars the
            // buffer holds.
            inBuffer.put(aBuffer, aOffset, aLength);
            inBuffer.flip();
            while (encoder.encode(inBuffer, outBuffer, false).isOverflow() || outBuffer.position() > 0) {
                // Writes what this pass encoded and then clears outBuffer, so each pass starts
                // writing at index 0.
                write(outBuffer);
                outBuffer.clear();
            }
            // Keeps a high surrogate the encoder left for its low half at the head of the buffer.
            inBuffer.compact();
        }

        /**
         * @see com.ibm.utilities.streams.buffering.BufferedWriterProxy#reset()
         */
        @Override
        public void reset() throws IOException {
            // The encoder and both buffers are cleared before the superclass resets, so nothing
            // from the previous element is encoded into the next one.
            encoder.reset();
            inBuffer.clear();
            outBuffer.clear();
            super.reset();
        }

        /**
         * Write the given byte data in the given buffer to the delegate output
         * stream.
         * 
         * @param aBuffer
         *            ByteBuffer
         * @throws IOException
         *             Thrown if an I/O error occurs.
         */
        private void write(ByteBuffer aBuffer) throws IOException {
            // This is correct only because outBuffer is cleared before each encode, so the encoded
            // bytes run from the array start to position. allocate gives a heap buffer, so array()
            // is available.
            delegate.write(aBuffer.array(), aBuffer.arrayOffset(), aBuffer.position());
        }

        /**
         * Write the given byte data in the given buffer to the delegate output
         * stream.
         * 
         * @param aBuffer
         *            ByteBuffer
         * @param aLength
         *            int
         * @throws IOException
         *             Thrown if an I/O error occurs.
         */
        private void write(ByteBuffer aBuffer, int aLength) throws IOException {
            delegate.write(aBuffer.array(), aBuffer.arrayOffset(), aLength);
        }
    }

    /**
     * Creates a new resettable writer to the given delegate stream using the
     * given character set. The <code>aBufferSize</code> sets the initial buffer
     * size.
     * 
     * @param aDelegate
     *            {@link ResettableOutputStream}
     * @param aCharacterSet
     *            {@link java.nio.charset.Charset}
     * @param aBufferSize
     *            int The size of the implied buffer.
     */
    public NIOCharsetWriter(ResettableOutputStream<? super T> aDelegate, Charset aCharacterSet, int aBufferSize) {

        // The same stream is both the adapter's resettable delegate and the proxy's byte sink.
        super(aDelegate, new Proxy(aDelegate, aCharacterSet, aBufferSize));
    }
}
