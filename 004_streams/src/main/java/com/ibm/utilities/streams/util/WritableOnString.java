package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.Writable;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link Writable} which writes a pre-buffered String.
 *
 */
public class WritableOnString implements Writable {

    /**
     * The className.
     */
    private static final String LOG_CLASS = WritableOnString.class.getName();

    /**
     * The logLevel.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The log.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * String to be written.
     */
    private final String str;

    /**
     * Constructor.
     *
     * @param str String to write
     */
    public WritableOnString(String str) {
        // The string is kept as given and not checked here; a null is only met later, when write
        // passes it to out.write.
        this.str = str;
    }

    @Override
    public void write(Writer out) throws IOException {
        // The level is read once per call, so the entering and exiting records are either both
        // logged or both skipped.
        final boolean isLog = LOGGER.isLoggable(LOG_LEVEL);

        if (isLog) {
            LOGGER.entering(LOG_CLASS, "write(out)", str);
        }

        // The whole string is written on every call; nothing is consumed, so the same instance can
        // be written more than once.
        out.write(str);

        if (isLog) {
            LOGGER.exiting(LOG_CLASS, "write(out)");
        }
    }
}
