package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * This invokes the underlying ContentHandler in such a way that the result is the same as
 * passing data to <code>characters(char[],int,int)</code>.
 *
 *
 */
public class ResettableContentHandlerWriter extends ResettableWriter<ContentHandler> {

    /**
     * The className.
     */
    private static final String LOG_CLASS = ResettableContentHandlerWriter.class.getName();

    /**
     * The logLevel.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The log.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Whether to log.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * The ContentHandler to which to pass the characters.
     */
    private ContentHandler delegate;

    /**
     * This buffer lets this class reuse a buffer once it's been allocated.
     * Write methods may reallocate this array if needed.
     */
    private char buffer[];

    /**
     * Releases the ContentHandler.
     */
    @Override
    public void close() throws IOException {

        // Logs using the flag captured at the last reset, not the current logger level.
        if (bIsLogging) LOGGER.entering(LOG_CLASS, "close()");

        // Dropping the handler means a write with len > 0 needs a reset(...) first to supply a new
        // one.
        this.delegate = null;

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "close()");
    }

    @Override
    public Writer append(char value) throws IOException {

        // The char is copied into the shared buffer, so the handler sees a one-char array range
        // rather than the boxed value.
        if (bIsLogging) LOGGER.entering(LOG_CLASS, "append(c)", new Object[]{Character.valueOf(value)});

        final char[] cbuf = getBuffer(1);
        cbuf[0] = value;

        write(cbuf, 0, 1);

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "append(c)");

        return this;
    }

    @Override
    public Writer append(CharSequence value, int offset, int length)
            throws IOException {

        // Here length is the exclusive end index, as in Writer.append(csq, start, end);
        // subSequence takes the same start and end.
        if (bIsLogging) LOGGER.entering(LOG_CLASS, "append(csq, start, end)", new Object[]{value.subSequence(offset, length)});

        // Count of chars to copy, e.g. offset 2 and length 5 give 3 chars, from indices 2, 3 and
        // 4.
        final int len = length - offset;

        // An empty or reversed range skips the copy and the handler call.
        if (len > 0) {

            final char[] cbuf = getBuffer(len);
            int index = 0;

            for (int iter = offset; iter < length; iter++) {
                cbuf[index++] = value.charAt(iter);
            }

            // The buffer may be longer than len, so the explicit count keeps stale tail chars from
            // being passed on.
            write(cbuf, 0, len);
        }

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "append(csq, start, end)");

        return this;
    }

    /**
     * Get a buffer for temporary storage.
     *
     * @param size minimum size of buffer to return
     * @return buffer of the requested size
     */
    private final char[] getBuffer(int size) {

        // The buffer only grows, to the exact size asked for, and is reused by every write path,
        // so it is never shrunk or cleared.
        if ((buffer == null) || (buffer.length < size)) {
            buffer = new char[size];
        }

        return buffer;
    }

    /**
     * Nothing required.
     */
    @Override
    public void flush() throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(ContentHandler out) throws IOException {

        // The level is re-read on each reuse, so logging changes take effect from the next reset
        // on.
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(out)", new Object[]{out});

        this.delegate = out;

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(out)");
    }

    /**
     * Write characters through this ResettableWriter and hence to the nested ContentHandler
     * via the <code>characters()</code> method.
     *
     * @param value characters to write
     * @param offset offset of the first character
     * @param len number of characters to write
     */
    @Override
    public void write(char[] value, int offset, int len) throws IOException {

        // The log text is built only when logging is on, because String.valueOf copies the range.
        if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[]{String.valueOf(value, offset, len)});

        // A zero or negative count never reaches the handler.
        if (len > 0) {

            try {
                // Under the SAX contract the handler reads only this range and keeps no reference
                // to the array, which is what lets the shared buffer be reused.
                delegate.characters(value, offset, len);
            } catch (SAXException exc) {
                // SAXException is wrapped because Writer methods may only throw IOException.
                throw new IOException(exc);
            }
        }

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
    }

    @Override
    public void write(int value) throws IOException {

        if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(c)", new Object[]{Integer.valueOf(value)});

        final char[] cbuf = getBuffer(1);
        // The cast keeps only the low 16 bits of value, as Writer.write(int) does.
        cbuf[0] = (char) value;

        write(cbuf, 0, 1);
        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(c)");
    }

    @Override
    public void write(String value, int offset, int len) throws IOException {

        if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[]{value.substring(offset, offset + len)});

        final char[] cbuf = getBuffer(len);
        // The chars are copied into the shared buffer so they can be handed on as a char[] range.
        value.getChars(offset, offset + len, cbuf, 0);
        write(cbuf, 0, len);

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
    }
}
