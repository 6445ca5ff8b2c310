package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link ResettableWriter}
 * that appends text to a {@link ResettableOutputStream} using the {@link Charset}
 * encapsulated within this class. This class wraps a JDK {@link BufferedWriter}
 * around an {@link OutputStreamWriter}.
 * 
 * @param <T>
 *            The type of the resettable element.
 * 
 * @see NIOCharsetWriter
 */
public class JdkCharsetWriter<T> extends ResettableWriter<T> {

    /**
     * The name of this class.
     */
    private static final String LOG_CLASS = JdkCharsetWriter.class.getCanonicalName();

    /**
     * The {@link Level} at which this class will report its log messages.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The {@link Logger} to which this class will send its log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Boolean, indicating whether we are currently logging. May only be set
     * false for optimal performance in extremely performance critical code.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * The character set of this writer.
     */
    private final Charset charset;

    /**
     * int, the buffer size used by the {@link BufferedWriter} into which
     * this writer writes its data.
     */
    private final int bufferSize;

    /**
     * The delegate {@link ResettableOutputStream} this JDK writer wraps.
     */
    private final ResettableOutputStream<? super T> delegate;

    /**
     * The underlying buffered writer
     */
    private Writer proxy;

    /**
     * Creates a new resettable writer to the given delegate stream using the
     * given character set. The <code>aBufferSize</code> sets the initial buffer
     * size.
     * 
     * @param aDelegate
     *            {@link ResettableOutputStream}
     * @param aCharacterSet
     *            {@link Charset}
     * @param aBufferSize
     *            int The size of the implied buffer.
     */
    public JdkCharsetWriter(ResettableOutputStream<? super T> aDelegate, Charset aCharacterSet, int aBufferSize) {
        super();
        // This local shadows the field. The field keeps the value sampled at construction until
        // the next reset.
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "JdkCharsetWriter(aOut, aSet, aBufferSize)", new Object[] { aCharacterSet, //$NON-NLS-1$
                    aBufferSize });
        }

        // The proxy is not built here. reset(out) must run before any write or close, or proxy is
        // null and the call throws NullPointerException.
        charset = aCharacterSet;
        bufferSize = aBufferSize;
        delegate = aDelegate;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "JdkCharsetWriter(aOut, aSet, aBufferSize)"); //$NON-NLS-1$
        }
    }

    /**
     * Closes the stream, first writing any buffered data
     * 
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()"); //$NON-NLS-1$
        }

        // proxy is cleared even when its close throws. In that case delegate.close below is
        // skipped, and another reset is needed before the writer can be used again.
        try {
            proxy.close();
        } finally {
            proxy = null;
        }
        delegate.close();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()"); //$NON-NLS-1$
        }
    }

    /**
     * Do nothing; flushing is disallowed.
     * 
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {
        // Buffered characters reach the delegate only when the BufferedWriter fills or when close
        // runs.
        return;
    }

    /**
     * Reset the underlying stream and this writer to a new location.
     * 
     * @param out
     *            element to which the next stream of data will be written.
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void reset(T out) throws IOException {
        // The logging flag is sampled again for each element and then reused by close.
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)");//$NON-NLS-1$
        }

        // The delegate is reset before the new proxy is built, so the first bytes of the new
        // encoder go to the new element.
        delegate.reset(out);
        // A new encoder and buffer are made for each element, so no encoder state carries over.
        // Characters still buffered in the old proxy are dropped, so close must come before reset.
        proxy = new BufferedWriter(new OutputStreamWriter(delegate, charset), bufferSize);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");//$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(char[] aCbuf) throws IOException {
        // Every write needs reset(out) to have run first so that proxy is set.
        proxy.write(aCbuf);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(char[] aCbuf, int aOff, int aLen) throws IOException {
        proxy.write(aCbuf, aOff, aLen);
    }

    /**
     * Writes a single character.
     * 
     * @param aC
     *            The character to be written.
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(int aC) throws IOException {
        proxy.write(aC);
    }

    /**
     * Writes a string.
     * 
     * @param aStr
     *            The string to be written.
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(String aStr) throws IOException {
        proxy.write(aStr);
    }

    /**
     * Writes a portion of a string.
     * 
     * @param aStr
     *            The string from which a sub string will be written.
     * @param aOff
     *            The index at which the sub sequence of characters will start.
     * @param aLen
     *            The number of characters in the sequence.
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(String aStr, int aOff, int aLen) throws IOException {
        proxy.write(aStr, aOff, aLen);
    }
}
