package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resettable output stream that detects a byte order mark at the head of the
 * byte data written to it and reports the character set of that mark to its
 * {@link CharsetHandler}.
 * 
 * @param <T>
 *            The type of the resettable that this stream encloses.
 * 
 * @see AbstractResettablePrefixOutputStream
 */
public class ResettableByteOrderMarkOutputStream<T> extends AbstractResettablePrefixOutputStream<T> implements CharsetHandler {

    /**
     * The name of this class.
     */
    private static final String LOG_CLASS = ResettableByteOrderMarkOutputStream.class.getName();

    /**
     * The {@link Level} at which this class will report its log messages.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The {@link Logger} to which this class will send its log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The {@link CharsetHandler} informed by this stream as it analyses the
     * byte data written to it.
     */
    private CharsetHandler handler;

    /**
     * Flag indicating whether the logging is currently turned on. This value is
     * set to <code>false</code> if the logger is not tracing information, as
     * logging impacts the performance. You can improve performance by turning
     * off logging.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Constructs a new stream instance around the given underlying resettable
     * output stream. This stream will automatically detect the supported byte
     * order marks.
     * 
     * @param aDelegate
     *            The {@link ResettableOutputStream} to which this writer
     *            will write the byte data. A reference to the given resettable
     *            source will be retatined by this stream.
     */
    public ResettableByteOrderMarkOutputStream(ResettableOutputStream<? super T> aDelegate) {
        // The prefix length is the longest supported byte order mark, so every supported mark fits
        // in it.
        super(aDelegate, ByteOrderMarks.maxSize());
    }

    /**
     * Constructs a new stream instance around the given underlying resettable
     * output and the given resettable charset handler. This stream will
     * automatically detect the supported byte order marks in the data written
     * to this stream and will notify the given handler which ever character set
     * the stream detects.
     * 
     * @param aDelegate
     *            The {@link ResettableOutputStream} to which this writer
     *            will write the byte data.
     * @param aHandler
     *            The {@link CharsetHandler} to which this stream will
     *            notofy the characte character set of the data written by this
     *            stream.
     */
    public ResettableByteOrderMarkOutputStream(ResettableOutputStream<? super T> aDelegate, CharsetHandler aHandler) {
        this(aDelegate);
        // Set after construction. The one-argument constructor leaves handler null, so detected
        // charsets are reported to no one.
        handler = aHandler;
    }

    /**
     * @see com.ibm.utilities.streams.charset.AbstractResettablePrefixOutputStream#copy(byte[],
     *      int, int)
     */
    @Override
    protected int copy(byte[] aBuffer, int aOffset, int aLength) throws IOException {
        assert aBuffer != null;
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy(cbuf, off, len)", new Object[] { aOffset, aLength }); //$NON-NLS-1$
        }

        // The result is the number of leading bytes taken as a byte order mark: the mark's size
        // when one is found, otherwise 0.
        final int tmpResult;
        // Determine if a the BOM is at this location.
        final ByteOrderMarks.Entry tmpEntry = ByteOrderMarks.decode(aBuffer, aOffset, aLength);
        if (tmpEntry != null) {
            // The charset is reported before the mark's size is returned. A handler such as
            // ResettableCharsetHandlerOutputStream then applies it before the data after the mark
            // reaches it.
            setCharset(tmpEntry.getCharset());
            tmpResult = tmpEntry.size();
        } else {
            tmpResult = 0;
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy(cbuf, off, len)", tmpResult); //$NON-NLS-1$
        }
        return tmpResult;
    }

    /**
     * Reset this output stream to use a new element.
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

        // Uses the flag sampled just above. copy reuses it until the next reset.
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { aT }); //$NON-NLS-1$
        }

        super.reset(aT);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)"); //$NON-NLS-1$
        }
    }

    /**
     * @see com.ibm.utilities.streams.charset.CharsetHandler#setCharset(java.nio.charset.Charset)
     */
    @Override
    public Charset setCharset(Charset aCharset) {
        // Returns the handler's previous charset, or null when no handler is set.
        return handler != null ? handler.setCharset(aCharset) : null;
    }

    /**
     * Sets the Character set handler to which this stream will inform of the
     * character set it ecountes in the byte data it processes.
     * 
     * @param aStreamOutHandler
     *            The {@link CharsetHandler} to which this stream will
     *            notify the character set it detects in the data it
     *            processes.
     */
    protected void setCharsetHandler(CharsetHandler aStreamOutHandler) {
        // Replaces the handler for later copy calls. A null handler stops charset reporting.
        handler = aStreamOutHandler;
    }

}
