package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.helper.AbstractResettableOutputStream;
import com.ibm.utilities.streams.helper.AbstractResettableWriter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link ResettableWriter} that appends text to a
 * {@link ResettableOutputStream} using the {@link Charset} encapsulated
 * within this class. This writer ensures that the byte order mark is written to
 * the destination stream before any other data is written to the stream.
 * 
 * @param <T>
 *            A type of the resettable element into which this resettable writer
 *            writes data.
 */
public class ResettableByteOrderMarkWriter<T> extends AbstractResettableWriter<T> {

    /**
     * Inner class providing the implementation of the byte writer that writes
     * the byte order mark.
     * 
     * @param <T>
     *            A type of the resettable element into which this resettable
     *            writer writes data.
     */
    private static final class ByteOrderMarkStream<T> extends AbstractResettableOutputStream<T> {

        /**
         * Flag indicating whether the logging is currently turned on. This value
         * is set to <code>false</code> if the logger is not tracing
         * information, as logging impacts the performance. You can improve
         * performance by turning off logging.
         */
        private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        /**
         * The character set of this stream.
         */
        private final Charset charset;

        /**
         * Constructs a new stream instance.
         * 
         * @param aDelegate
         *            {@link ResettableOutputStream} object writing byte
         *            data..
         * @param aCharset
         *            {@link Charset} character set into which the
         *            characters will be encoded..
         */
        private ByteOrderMarkStream(ResettableOutputStream<? super T> aDelegate, Charset aCharset) {
            // The charset is fixed for the life of the stream, and every reset writes its mark.
            super(aDelegate);
            charset = aCharset;
        }

        /**
         * Resets this stream and the underlying resettable stream to the given
         * resettable out and writes the byte order mark of the character set.
         * 
         * @param aT
         *            The "resettable out" to reset the underlying stream.
         * @throws IOException
         *             Thrown if an I/O error occurs.
         */
        @Override
        public void reset(T aT) throws IOException {

            // Determine if we are currently logging
            bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

            if (bIsLogging) {
                LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { aT }); //$NON-NLS-1$
            }

            // The delegate is reset to the new element first, so the mark is written to that
            // element.
            super.reset(aT);
            // The mark is written during reset, before any character data. An element therefore
            // gets the mark even if no text is ever written to it.
            ByteOrderMarks.encode(getDelegate(), charset);

            if (bIsLogging) {
                LOGGER.exiting(LOG_CLASS, "reset(out)"); //$NON-NLS-1$
            }
        }
    }

    /**
     * The name of this class.
     */
    private static final String LOG_CLASS = ResettableByteOrderMarkWriter.class.getName();

    /**
     * The {@link Level} at which this class will report its log messages.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The {@link Logger} to which this class will send its log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The byte output stream that writes the byte order mark
     */
    private final ByteOrderMarkStream<? super T> delegate;

    /**
     * Constructs a new writer instance.
     * 
     * @param aDelegate
     *            {@link ByteOrderMarkStream} object writing byte
     *            data..
     * @param aBufferSize
     *            int specifying the size of the buffer between.
     */
    private ResettableByteOrderMarkWriter(ByteOrderMarkStream<? super T> aDelegate, int aBufferSize) {
        // The charset writer encodes into the mark stream instead of aDelegate, so every element's
        // text follows the mark that the stream writes on reset.
        super(Charsets.createCharsetWriter(aDelegate, aDelegate.charset, aBufferSize));
        // The same stream is needed both in super(...) and in this field. A local cannot be
        // created before super, so the public constructor builds it and passes it in here.
        delegate = aDelegate;
    }

    /**
     * Constructs a new writer instance.
     * 
     * @param aDelegate
     *            {@link ResettableOutputStream} object writing byte
     *            data..
     * @param aCharset
     *            {@link Charset} character set into which the
     *            characters will be encoded..
     * @param aBufferSize
     *            int specifiying the size of the buffer between.
     */
    public ResettableByteOrderMarkWriter(ResettableOutputStream<? super T> aDelegate, Charset aCharset, int aBufferSize) {
        // Wraps aDelegate in the stream that writes the byte order mark.
        this(new ByteOrderMarkStream<T>(aDelegate, aCharset), aBufferSize);
    }

    /**
     * The charset is fixed at construction, and getCharset returns it unchanged.
     */
    public Charset getCharset() {
        return delegate.charset;
    }

}
