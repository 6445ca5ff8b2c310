/*
 * Collects every character written into an in-memory StringWriter, then on close turns the text
 * into a value through the subclass's fromString and stores it in the Reference passed to reset.
 * Each cycle must run reset, then writes, then close: reset binds the target and empties the
 * buffer, and close publishes the value and drops the reference.
 */
package com.ibm.utilities.streams.reference;

import com.ibm.utilities.collections.reference.Reference;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractResettableReferenceWriter<T>
    extends ResettableWriter<Reference<? super T>> {

    private static final String LOG_CLASS = AbstractResettableReferenceWriter.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Reused across cycles: reset empties it rather than replacing it.
     */
    private final StringWriter buffer = new StringWriter();

    private Reference<? super T> delegate;

    public AbstractResettableReferenceWriter() {
    }

    @Override
    public void close()
        throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }

        // Closing a StringWriter has no effect, so the buffer stays usable for the next cycle.
        buffer.close();
        delegate.set(fromString(buffer.toString()));
        // Dropping the target means close needs a new reset before it can run again.
        delegate = null;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Nothing to push: text reaches the reference only at close.
     */
    @Override
    public void flush()
        throws IOException {
    }

    protected abstract T fromString(String aBuffer);

    @Override
    public void reset(final Reference<? super T> aOut)
        throws IOException {

        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(aOut)");
        }

        delegate = aOut;
        // Setting the length to 0 discards text left over from the previous cycle.
        buffer.getBuffer().setLength(0);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(aOut)");
        }
    }

    @Override
    public void write(final char[] aChars, final int aOff, final int aLen)
        throws IOException {

        buffer.write(aChars, aOff, aLen);
    }

    @Override
    public void write(final int aValue)
        throws IOException {

        buffer.write(aValue);
    }

    @Override
    public void write(final String aStr, final int aOff, final int aLen)
        throws IOException {

        buffer.write(aStr, aOff, aLen);
    }
    
}
