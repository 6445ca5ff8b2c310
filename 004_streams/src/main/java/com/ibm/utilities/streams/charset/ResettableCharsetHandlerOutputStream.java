package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link ResettableOutputStream } that writes text to a
 * {@link ResettableWriter} using the character set reported to it through
 * {@link CharsetHandler#setCharset(Charset)}, or its default character set.
 * This stream is reused to write multiple elements.
 * 
 * @param <T>
 *            The type of the resettable that this writer encloses.
 */
public class ResettableCharsetHandlerOutputStream<T> extends ResettableOutputStream<T> implements CharsetHandler {

    /**
     * The name of this class.
     */
    private static final String LOG_CLASS = ResettableCharsetHandlerOutputStream.class.getName();

    /**
     * The {@link Level} at which this class will report its log messages.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The {@link Logger} to which this class will send its log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The default character set of the resettable stream writer.
     */
    private final Charset defaultCharset;

    /**
     * The {@link ResettableWriter} to which this stream will write text.
     */
    private final ResettableWriter<? super T> writer;

    /**
     * The current resettable element to which the output stream is reset.
     */
    private T memento;

    /**
     * The charsets to be used for the current resettable characters stream.
     */
    private Charset charset;

    /**
     * The {@link ResettableOutputStream} to be be used for the current output
     * stream.
     */
    private ResettableOutputStream<? super T> charsetStream;

    /**
     * The {@link Charset} currently used by the {@link #charsetStream}.
     */
    private Charset streamCharset;

    /**
     * The {@link ResettableOutputStream} used for the current element, or
     * <code>null</code> until it is first needed.
     */
    private ResettableOutputStream<? super T> outputStream;

    /**
     * Flag indicating whether the logging is currently turned on. This value is
     * set to <code>false</code> if the logger is not tracing information, as
     * logging impacts the performance. You can improve performance by turning
     * off logging.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Constructor taking the underlying resettable writer as an argument.
     * 
     * @param aWriter
     *            The {@link ResettableWriter} to which this writer will
     *            write data. This writer will be reset and used to write byte
     *            data of this stream, requires not <code>null</code>
     * @param aDefaultCharset
     *            The {@link Charset} default character set to be used when no
     *            other character set is set on this stream.
     */
    public ResettableCharsetHandlerOutputStream(ResettableWriter<? super T> aWriter, Charset aDefaultCharset) {
        super();
        // The writer is not reset here. It is reset to the current element only when the first
        // byte is written.
        writer = aWriter;
        defaultCharset = aDefaultCharset;
    }

    /**
     * Write the content of the writer's buffer if necessary and close the
     * current stream.
     * 
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()"); //$NON-NLS-1$
        }
        // If nothing was written since reset, this first creates the charset stream and resets it,
        // so an empty element still passes through that stream before close.
        getOutputStream().close();
        // memento is cleared, so a new reset(T) is needed before the next element.
        memento = null;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()"); //$NON-NLS-1$
        }
    }

    /**
     * Flush the writer and the enclosed resettable output stream.
     * 
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "flush()"); //$NON-NLS-1$
        }

        // Flush never creates a stream. Before the first write there is nothing to flush.
        if (outputStream != null) {
            outputStream.flush();
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flush()"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the underlying output stream with which this stream is currently
     * writing the character data. The stream is created for the current
     * character set if needed, and reset to the current element.
     * 
     * @return The undelrying {@link OutputStream} encapsilating this writer,
     *         will not return <code>null</code>.
     * @throws IOException
     *             thrown if an I/O error occurs.
     */
    private final OutputStream getOutputStream() throws IOException {
        // The stream is chosen when the first byte is written. A charset reported through
        // setCharset between reset and that write, such as one from a byte order mark, takes
        // effect. Later setCharset calls do nothing until the next reset.
        if (outputStream == null) {

            // charset is null only after setCharset(null). In that case the default charset is
            // used.
            final Charset tmpCharset = charset != null ? charset : defaultCharset;
            // The charset stream is kept across elements and rebuilt only when the charset
            // changes. For example, two UTF-8 elements in a row share one stream, while a switch
            // to UTF-16 builds a new one.
            if (charsetStream == null || !tmpCharset.equals(streamCharset)) {
                streamCharset = tmpCharset;
                charsetStream = Charsets.createCharsetOutputStream(writer, streamCharset);
            }

            outputStream = charsetStream;
            // Each element resets the chosen stream, which also resets the shared writer, to the
            // current memento.
            outputStream.reset(memento);
        }
        return outputStream;
    }

    /**
     * Reset the underlying stream and this writer to a new location.
     * 
     * @param aT
     *            The "resettable out" to reset the stream (and the underlying
     *            writer) .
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

        // No underlying stream is touched here. All of that work waits until the first write or
        // close.
        memento = aT;
        // The charset goes back to the default, so a charset detected in the previous element does
        // not carry over.
        charset = defaultCharset;
        // This forces getOutputStream to choose and reset a stream again for the new element.
        outputStream = null;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)"); //$NON-NLS-1$
        }
    }

    /**
     * @see com.ibm.utilities.streams.charset.CharsetHandler#setCharset(java.nio.charset.Charset)
     */
    @Override
    public Charset setCharset(Charset aCharset) {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "setCharset(aCharset)", new Object[] { aCharset }); //$NON-NLS-1$
        }

        // Returns the charset that was in effect. This is null only if no reset has run and no
        // charset has been set.
        final Charset tmpPrevious = charset;
        charset = aCharset;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "setCharset(aCharset)", tmpPrevious); //$NON-NLS-1$
        }
        return tmpPrevious;
    }

    /**
     * Write the given byte data to the stream.
     * 
     * @param aB
     *            byte[]
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(byte[] aB) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b)", new Object[] { aB }); //$NON-NLS-1$
        }

        // Get and cache the output stream as an output stream
        getOutputStream().write(aB);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b)"); //$NON-NLS-1$
        }
    }

    /**
     * Write the given byte data to the stream starting at offset
     * <code>aOff</code> with length <code>aLen</code>.
     * 
     * @param aB
     *            byte[]
     * @param aOff
     *            int
     * @param aLen
     *            int
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(byte[] aB, int aOff, int aLen) throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b, off, paramInt2)", new Object[] { aB, aOff, aLen }); //$NON-NLS-1$
        }

        // Get and cache the output stream as an output stream
        getOutputStream().write(aB, aOff, aLen);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b, off, paramInt2)"); //$NON-NLS-1$
        }
    }

    /**
     * Write the given byte data to the stream. The byte data must be contained
     * within the bottom 8 bits of <code>aB</code>.
     * 
     * @param aB
     *            int
     * @throws IOException
     *             Thrown if an I/O error occurs.
     */
    @Override
    public void write(int aB) throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b)", new Object[] { aB }); //$NON-NLS-1$
        }

        // The first write after reset builds the stream, using the charset in effect at that
        // moment.
        getOutputStream().write(aB);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b)"); //$NON-NLS-1$
        }
    }
}
